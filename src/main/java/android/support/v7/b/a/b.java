/*
 * Resolves color state lists and drawables for a context. On API 23 and later it hands color
 * lookups straight to the framework. Below that, it first checks a per-context cache keyed by
 * resource id. On a miss it inflates the resource from XML with the context's theme and caches the
 * result together with the configuration in force at that moment. A cached entry is served only
 * while the context's configuration still equals the stored one, and every cache read or write
 * holds one shared lock.
 */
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
   /**
    * Each thread keeps one TypedValue and reuses it, so an inflation does not allocate a new one
    * on every call.
    */
   private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
   /**
    * Keys are weak, so a context's cache can be collected once nothing else references that
    * context.
    */
   private static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateListCaches = new WeakHashMap<>(0);
   private static final Object cacheLock = new Object();

   public static ColorStateList a(Context context, int resId) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         return context.getColorStateList(resId);
      } else {
         ColorStateList cache = getCachedColorStateList(context, resId);
         if(cache != null) {
            return cache;
         } else {
            ColorStateList csl = inflateColorStateList(context, resId);
            if(csl != null) {
               synchronized(cacheLock) {
                  SparseArray<CacheEntry> entries = colorStateListCaches.get(context);
                  if(entries == null) {
                     entries = new SparseArray<>();
                     colorStateListCaches.put(context, entries);
                  }

                  // The configuration stored with the list lets a later lookup tell whether the
                  // resources have changed since inflation.
                  entries.append(resId, new CacheEntry(csl, context.getResources().getConfiguration()));
                  return csl;
               }
            } else {
               // Inflation returns null for a plain color value or a failed parse, and such
               // results are never cached.
               return context.getColorStateList(resId);
            }
         }
      }
   }

   public static Drawable b(Context context, int resId) {
      return context.getDrawable(resId);
   }

   private static ColorStateList inflateColorStateList(Context context, int resId) {
      Resources resources = context.getResources();
      TypedValue value = typedValueCache.get();
      if(value == null) {
         value = new TypedValue();
         typedValueCache.set(value);
      }

      // Passing true resolves references, so the type checked below is that of the final value.
      resources.getValue(resId, value, true);
      // A color literal resource resolves to a color int type and has no XML to parse, so null
      // sends the caller to the framework path.
      boolean isColorInt = value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
      if(isColorInt) {
         return null;
      }

      XmlResourceParser parser = resources.getXml(resId);
      try {
         return ColorStateList.createFromXml(resources, parser, context.getTheme());
      } catch(Exception e) {
         Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
         return null;
      }
   }

   private static ColorStateList getCachedColorStateList(Context context, int resId) {
      synchronized(cacheLock) {
         SparseArray<CacheEntry> entries = colorStateListCaches.get(context);
         if(entries != null && entries.size() > 0) {
            CacheEntry entry = entries.get(resId);
            if(entry != null) {
               if(entry.configuration.equals(context.getResources().getConfiguration())) {
                  return entry.value;
               }

               // A stale entry is removed, so the caller's miss triggers a fresh inflation and a
               // new entry.
               entries.remove(resId);
            }
         }

         return null;
      }
   }

   static final class CacheEntry {
      final ColorStateList value;
      final Configuration configuration;

      CacheEntry(ColorStateList colorStateList, Configuration configuration) {
         this.value = colorStateList;
         this.configuration = configuration;
      }
   }
}
