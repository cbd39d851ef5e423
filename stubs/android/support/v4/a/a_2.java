// Stand-in for the support library's ContextCompat colour lookup: hands on to the framework.
package android.support.v4.a;

import android.content.Context;
import android.content.res.ColorStateList;

public final class a_2 {
  public static ColorStateList b(Context context, int resId) {
    return context.getResources().getColorStateList(resId, context.getTheme());
  }
}
