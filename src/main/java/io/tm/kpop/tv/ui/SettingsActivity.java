/*
 * Shows the settings screen. Six radio buttons write a time-limit level and an on/off control flag
 * through sp, and setData reads both back on every onResume so the checked buttons match what is
 * stored, including after the user returns from the history, channel manager or support screens
 * opened here. When app supplies ad items and sp allows banners, initAdView picks one item at
 * random and fills one of two banner layouts. Tapping the banner opens that app's package, or its
 * store page, through getPackageList and launchApp.
 */
package io.tm.kpop.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.AdInfoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SettingsActivity extends BaseActivity {

    RadioButton nonRButton, limit1RButton, limit2RButton, limit3RButton;
    RadioButton onButton, offButton;
    Button historyButton, channelManagerButton;
    LinearLayout supportLayout;

    /**
     * Ad items taken from app in onCreate. initAdView runs only when this list is non-null and
     * non-empty, so the random index there is never drawn over an empty list.
     */
    ArrayList<AdInfoItem> adInfoItems;
    /**
     * The one item chosen for this screen instance; the banner click listener reads it later to
     * get the package to open.
     */
    AdInfoItem showAdInfoItem;

    LinearLayout adRootLayout, adLayout;
    ImageView adIcon;
    TextView adTitle;
    TextView adMessage;
    ImageButton adCloseButton;

    /**
     * One listener serves all six radio buttons and dispatches on view ID: on/off sets the control
     * flag, and the limit buttons store levels 0 to 3. It updates no views itself; setData applies
     * the stored values again on the next onResume.
     */
    View.OnClickListener limitButtonClickListener = view -> {
        switch (view.getId()) {
            case R.id.radio_on :
                sp.setSettingsControlLimit(true);
                break;
            case R.id.radio_off :
                sp.setSettingsControlLimit(false);
                break;
            case R.id.radio_limit_none :
                sp.setTimeLimitSettings(0);
                break;
            case R.id.radio_limit_1 :
                sp.setTimeLimitSettings(1);
                break;
            case R.id.radio_limit_2 :
                sp.setTimeLimitSettings(2);
                break;
            case R.id.radio_limit_3 :
                sp.setTimeLimitSettings(3);
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();

        // The banner is built once per creation and is not rebuilt on resume. Closing it hides it
        // for this instance and records the close time.
        adInfoItems = app.getAdInfoItems();
        if (adInfoItems != null && adInfoItems.size() > 0 && sp.isShowBannerAd()) {
            initAdView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so values changed while this screen was
        // in the background show when it returns.
        setData();
    }

    private void initView() {

        fv(R.id.button_back).setOnClickListener(view -> finish());

        nonRButton = fv(R.id.radio_limit_none);
        nonRButton.setOnClickListener(limitButtonClickListener);
        limit1RButton = fv(R.id.radio_limit_1);
        limit1RButton.setOnClickListener(limitButtonClickListener);
        limit2RButton = fv(R.id.radio_limit_2);
        limit2RButton.setOnClickListener(limitButtonClickListener);
        limit3RButton = fv(R.id.radio_limit_3);
        limit3RButton.setOnClickListener(limitButtonClickListener);
        offButton = fv(R.id.radio_off);
        offButton.setOnClickListener(limitButtonClickListener);
        onButton = fv(R.id.radio_on);
        onButton.setOnClickListener(limitButtonClickListener);

        historyButton = fv(R.id.button_history);
        historyButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        });
        channelManagerButton = fv(R.id.button_channel_manager);
        channelManagerButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, ChannelManagerActivity.class);
            startActivity(intent);
        });
        supportLayout = fv(R.id.layout_set_support);
        supportLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, SupportActivity.class);
            startActivity(intent);
        });
    }

    private void initAdView() {
        // The item index and the layout choice use the same Random. With nextInt(100), 50 of the
        // 100 possible values are even, so layouts A and B each show about half the time.
        Random random = new Random();
        int index = random.nextInt(adInfoItems.size());
        showAdInfoItem = adInfoItems.get(index);

        int rand = random.nextInt(100);
        boolean isShowAdA = (rand % 2 == 0);

        // Every view ID below is chosen with the same flag, so the root, content, icon, texts and
        // close button all come from the same variant.
        int rootId = isShowAdA ? R.id.layout_root_ad_a : R.id.layout_root_ad_b;
        adRootLayout = fv(rootId);
        adRootLayout.setVisibility(View.VISIBLE);
        int layoutId = isShowAdA ? R.id.layout_ad_a : R.id.layout_ad_b;
        adLayout = fv(layoutId);
        // A banner tap hides the banner, records the close time through sp, then opens the
        // advertised app or its store page.
        adLayout.setOnClickListener(view -> {
            adRootLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
            launchApp(showAdInfoItem.getPackageName());
        });

        int adIconId = isShowAdA ? R.id.image_icon_ad_a : R.id.image_icon_ad_b;
        adIcon = fv(adIconId);
        // With an empty icon URL nothing is loaded, and the image view keeps what the layout gives
        // it.
        if (!TextUtils.isEmpty(showAdInfoItem.getIcon())) {
            Glide.with(this).load(showAdInfoItem.getIcon()).asBitmap().centerCrop().into(new BitmapImageViewTarget(adIcon) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Wraps the loaded bitmap so it draws with 5 dp rounded corners, converted to
                    // pixels for this screen's density.
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    float radius = Util.convertDpToPixel(5, SettingsActivity.this);
                    circularBitmapDrawable.setCornerRadius(radius);
                    adIcon.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        int titleId = isShowAdA ? R.id.text_title_ad_a : R.id.text_title_ad_b;
        adTitle = fv(titleId);
        adTitle.setText(showAdInfoItem.getTitle());

        int messageId = isShowAdA ? R.id.text_message_ad_a : R.id.text_message_ad_b;
        adMessage = fv(messageId);
        adMessage.setText(showAdInfoItem.getMessage());

        int adCloseId = isShowAdA ? R.id.button_ad_close_a : R.id.button_ad_close_b;
        adCloseButton = fv(adCloseId);
        // The close button records the same timestamp as a banner tap but launches nothing.
        adCloseButton.setOnClickListener(view -> {
            adRootLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
        });
    }

    private void setData() {
        // Any stored level other than 0, 1 or 2 checks the third-limit button; for example, a
        // stored 5 shows as limit 3.
        int timeLimit = sp.getTimeLimitSettings();
        if (timeLimit == 0) {
            nonRButton.setChecked(true);
        } else if (timeLimit == 1) {
            limit1RButton.setChecked(true);
        } else if (timeLimit == 2) {
            limit2RButton.setChecked(true);
        } else {
            limit3RButton.setChecked(true);
        }
        if (sp.isSettingsControlLimit()) {
            onButton.setChecked(true);
        } else {
            offButton.setChecked(true);
        }
    }

    /**
     * Counts a package as installed when some launcher activity's package name starts with the
     * given name; for example, asking for a.b returns true when a.b.c is listed. An exception
     * while scanning leaves the result false.
     */
    private boolean getPackageList(String packageName) {
        PackageManager manager = getPackageManager();
        boolean isInstall = false;

        // Only activities with the MAIN action and the LAUNCHER category are listed, so an
        // installed package with no launcher entry counts as absent.
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> packageInfos = manager.queryIntentActivities(main, 0);

        try {
            for (int n=0; n < packageInfos.size(); n++) {
                ResolveInfo info = packageInfos.get(n);

                String label = info.activityInfo.packageName;
                if (label.startsWith(packageName)){
                    isInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isInstall;
    }

    /**
     * Opens the installed app in a new task, or else a store page built from Common.PLAYSTORE_URL
     * plus the package name. Any exception in the first path, such as a null launch intent, also
     * falls back to the store page; an exception thrown by that fallback is not caught.
     */
    private void launchApp(String packageName) {
        Intent launchIntent;
        try {
            if (getPackageList(packageName)) {
                launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchIntent);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchIntent);
        }
    }
}
