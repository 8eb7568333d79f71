/*
 * Stand-in for the ad mediation SDK's banner: a plain placeholder view; a load reports loaded.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.adop.sdk.adview.AdViewListener;

public class BidmadBannerAd {

    private final String zoneId;
    private final TextView view;
    private AdViewListener listener;

    public BidmadBannerAd(Activity activity, String zoneId) {
        this.zoneId = zoneId;
        view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 120, 90));
        view.setMinimumHeight(100);
        view.setMinimumWidth(320);
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    /**
     * This always reports loaded and never calls onFailedAd, whereas a real banner load fetches an
     * ad over the network and can fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadAd(zoneId);
            }
        });
    }

    public View getView() {
        return view;
    }
}
