/*
 * The SDK class also offers onAdFailedToLoad, onAdOpened and onAdClosed; only onAdLoaded exists
 * here.
 */
package com.google.android.gms.ads;

/** Stand-in for the ads SDK: the stand-in serves no ad, so no callback is ever made. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
