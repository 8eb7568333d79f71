/*
 * Stand-in for the ad mediation SDK's interstitial: a load reports loaded and a show reports
 * shown; there is nothing to see.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adop.sdk.interstitial.InterstitialListener;

public class BidmadInterstitialAd {

    private InterstitialListener listener;

    public BidmadInterstitialAd(Activity activity, String zoneId) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadAd();
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onShowAd();
        }
    }
}
