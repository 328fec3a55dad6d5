package com.alrotra.spacedefense;

import android.content.Context;

/**
 * Wraps one interstitial and requests a new ad whenever one is needed.
 */
public class InterstitialManager {

    com.google.android.gms.ads.InterstitialAd	interstitial;

    public InterstitialManager(Context context){
        interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_id));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // The listener is set after the first loadAd; onAdClosed requests another ad.
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        });
    }
    public void showInterstitial() {
        // Without a loaded ad a new one is requested instead, so this call shows nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

}
