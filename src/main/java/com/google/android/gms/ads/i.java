/*
 * Deprecated static call that passes a context and app ID to the object returned by btg.a().
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.btg;

public final class i {
  @Deprecated
  public static void a(Context context, String appId) {
    btg.a().a(context, appId);
  }
}
