// Stand-in for AppCompat's ColorStateList inflater: hands on to the framework's.
package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public final class a {
  public static ColorStateList a(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws Exception {
    return ColorStateList.createFromXml(resources, parser, theme);
  }
}
