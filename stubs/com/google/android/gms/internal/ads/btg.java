// Stand-in for the ads SDK's internal initialiser: no ads are served; it only records the app id.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class btg {
  private static final btg instance = new btg();

  public String appId;

  public static btg a() {
    return instance;
  }

  public void a(Context context, String appId) {
    this.appId = appId;
  }
}
