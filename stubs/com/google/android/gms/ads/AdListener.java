/*
 * Stand-in for the ad SDK's AdListener: onAdClosed is called when an ad is closed, onAdLoaded when
 * one has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
