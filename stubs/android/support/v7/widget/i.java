// Stand-in for AppCompat's drawable manager: hands on to the framework's drawable lookup.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class i {
  private static final i instance = new i();

  public static i a() {
    return instance;
  }

  public Drawable a(Context context, int resId) {
    return context.getDrawable(resId);
  }
}
