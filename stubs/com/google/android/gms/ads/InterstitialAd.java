/*
 * Stand-in for the ad SDK's full-screen ad. With no ad server, loadAd gives a blank ad at once;
 * show() shows and closes it, as a user would, and tells the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // Called within loadAd, whereas the real SDK calls it asynchronously.
        if (listener != null) listener.onAdLoaded();
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; it closes at once. */
    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
