/*
 * Stand-in for the ad SDK's banner listener.
 */
package com.adop.sdk.adview;

public interface AdViewListener {
    void onLoadAd(String zoneId);

    void onFailedAd();

    void onClickAd();
}
