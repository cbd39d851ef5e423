// Stand-in for the ads SDK's interstitial ad: no network, no real ad; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
  public InterstitialAd(Context context) {
  }

  public void show() {
    Log.i("Ads", "interstitial shown");
  }
}
