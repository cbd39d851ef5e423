package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {
   private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<>();
   private static final WeakHashMap<Context, SparseArray<b.a>> b = new WeakHashMap<>(0);
   private static final Object c = new Object();

   public static ColorStateList a(Context context, int resId) {
      if(Build.VERSION.SDK_INT >= 23) {
         return context.getColorStateList(resId);
      } else {
         ColorStateList cache = d(context, resId);
         if(cache != null) {
            return cache;
         } else {
            ColorStateList csl = c(context, resId);
            if(csl != null) {
               synchronized(c) {
                  SparseArray<b.a> entry = b.get(context);
                  if(entry == null) {
                     entry = new SparseArray<>();
                     b.put(context, entry);
                  }

                  entry.append(resId, new b.a(csl, context.getResources().getConfiguration()));
                  return csl;
               }
            } else {
               return context.getColorStateList(resId);
            }
         }
      }
   }

   public static Drawable b(Context context, int resId) {
      return context.getDrawable(resId);
   }

   private static ColorStateList c(Context context, int resId) {
      Resources resources = context.getResources();
      TypedValue value = a_4.get();
      if(value == null) {
         value = new TypedValue();
         a_4.set(value);
      }

      resources.getValue(resId, value, true);
      boolean isColorInt = value.type >= 28 && value.type <= 31;
      if(isColorInt) {
         return null;
      }

      Resources xmlResources = context.getResources();
      XmlResourceParser parser = xmlResources.getXml(resId);
      try {
         return ColorStateList.createFromXml(xmlResources, parser, context.getTheme());
      } catch(Exception e) {
         Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
         return null;
      }
   }

   private static ColorStateList d(Context context, int resId) {
      synchronized(c) {
         SparseArray<b.a> entries = b.get(context);
         if(entries != null && entries.size() > 0) {
            b.a entry = entries.get(resId);
            if(entry != null) {
               if(entry.b.equals(context.getResources().getConfiguration())) {
                  return entry.a;
               }

               entries.remove(resId);
            }
         }

         return null;
      }
   }

   static final class a {
      final ColorStateList a;
      final Configuration b;

      a(ColorStateList colorStateList, Configuration configuration) {
         this.a = colorStateList;
         this.b = configuration;
      }
   }
}
