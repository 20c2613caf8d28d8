// Stand-in for Google Mobile Ads' interstitial ad: the ad service can't be had here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** There is no ad network here, so a load always fails and no ad is ever made or shown. */
public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(2, "No ad network (" + adUnitId + ")"));
    }

    public abstract void show(Activity activity);
}
