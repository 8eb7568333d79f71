/*
 * Wraps one private SharedPreferences file with typed getters and setters, and each setter writes
 * through apply. Two groups of values combine into checks. The banner close time feeds
 * isShowBannerAd. The time limit setting and the accumulated watch time feed isTimeOver;
 * addTimeHistory adds to that total and releaseSettingsTimeLimit sets it back to zero.
 */
package io.tm.kpop.tv.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. The time limit setting is 0 (none), 1, 2 or 3 (30, 60 or 180 minutes);
 * watch time adds up until the limit is released.
 */
public class SPController {

    private static final String PREFERENCES = "kpop_tv";

    private static final String CHANNEL_LIST_VERSION = "channel_list_version";
    private static final String INIT_CHANNEL_LIST = "init_channel_list";
    private static final String ADD_CHANNEL_LIST = "add_channel_list";
    private static final String SHOW_TUTORIAL = "show_tutorial";
    private static final String BANNER_AD_CLOSE_AT = "banner_ad_close_at";
    private static final String TIME_LIMIT_SETTINGS = "time_limit_settings";
    private static final String SETTINGS_CONTROL_LIMIT = "settings_control_limit";
    private static final String SETTINGS_TIME_LIMIT_HISTORY = "settings_time_limit_history";

    /** A closed banner stays away this long. */
    private static final long BANNER_AD_HIDE_TIME = 24 * 60 * 60 * 1000L;

    private final SharedPreferences preferences;

    public SPController(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getChannelListVersion() {
        return preferences.getString(CHANNEL_LIST_VERSION, "");
    }

    public void setChannelListVersion(String version) {
        preferences.edit().putString(CHANNEL_LIST_VERSION, version).apply();
    }

    public void setInitChannelList(boolean init) {
        preferences.edit().putBoolean(INIT_CHANNEL_LIST, init).apply();
    }

    public void setAddChannelList(String listName) {
        preferences.edit().putString(ADD_CHANNEL_LIST, listName).apply();
    }

    public boolean isShowTutorial() {
        // Defaults to true, so the tutorial shows until something stores false.
        return preferences.getBoolean(SHOW_TUTORIAL, true);
    }

    public void setShowTutorial(boolean show) {
        preferences.edit().putBoolean(SHOW_TUTORIAL, show).apply();
    }

    public void setBannerAdCloseAt(long time) {
        preferences.edit().putLong(BANNER_AD_CLOSE_AT, time).apply();
    }

    public boolean isShowBannerAd() {
        // A banner that was never closed has close time 0 and shows; one closed at time T stays
        // hidden until T + 86,400,000 ms.
        return System.currentTimeMillis() - preferences.getLong(BANNER_AD_CLOSE_AT, 0) >= BANNER_AD_HIDE_TIME;
    }

    public int getTimeLimitSettings() {
        return preferences.getInt(TIME_LIMIT_SETTINGS, 0);
    }

    public void setTimeLimitSettings(int settings) {
        preferences.edit().putInt(TIME_LIMIT_SETTINGS, settings).apply();
    }

    public boolean isSettingsControlLimit() {
        return preferences.getBoolean(SETTINGS_CONTROL_LIMIT, false);
    }

    public void setSettingsControlLimit(boolean limit) {
        preferences.edit().putBoolean(SETTINGS_CONTROL_LIMIT, limit).apply();
    }

    /** Watch time in milliseconds since the limit was last released. */
    public long getSettingsTimeLimitHistory() {
        return preferences.getLong(SETTINGS_TIME_LIMIT_HISTORY, 0);
    }

    public void addTimeHistory(long time) {
        // Reads and then writes; apply updates the in-memory value at once, so back-to-back calls
        // on one thread each add to the new total.
        preferences.edit().putLong(SETTINGS_TIME_LIMIT_HISTORY, getSettingsTimeLimitHistory() + time).apply();
    }

    public void releaseSettingsTimeLimit() {
        preferences.edit().putLong(SETTINGS_TIME_LIMIT_HISTORY, 0).apply();
    }

    public boolean isTimeOver() {
        int settings = getTimeLimitSettings();
        if (settings == 0) {
            return false;
        }
        // Any nonzero value other than 2 or 3 falls back to 30 minutes; setting 2 gives 60 × 60 ×
        // 1000 = 3,600,000 ms.
        int minutes = settings == 2 ? 60 : settings == 3 ? 180 : 30;
        // Time counts as over as soon as watch time reaches the limit, not only once it passes it.
        return getSettingsTimeLimitHistory() >= minutes * 60 * 1000L;
    }
}
