/*
 * Stand-in for the ad SDK's interstitial listener.
 */
package com.adop.sdk.interstitial;

public interface InterstitialListener {
    void onLoadAd();

    void onCloseAd();

    void onShowAd();

    void onFailedAd();
}
