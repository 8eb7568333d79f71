/*
 * Static helpers used across the app: reading optional JSON values, showing toasts, telling the
 * screen size class and density, formatting durations and dates, and hiding the soft keyboard. The
 * methods share no state. The three date getters all go through format, which builds a new
 * SimpleDateFormat on each call with the US locale and the default time zone.
 */
package io.tm.kpop.tv.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Util {

    /** The value under key as text, or null when the key is missing or JSON null. */
    public static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so optString is only reached
        // for a present value, which it gives as text (a number 5 gives "5").
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
        // screenLayout packs several fields into one int. The mask keeps only the size bits, and
        // since the size constants rise with screen size, both LARGE and XLARGE count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // density is 1.0 at mdpi, so 16dp at a density of 2.0 gives 32 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String convertToStringTime(long millis) {
        // Integer division drops leftover milliseconds. For example, 3,725,000 ms is 3725 s, which
        // is 1 hour and gives "1:02:05", while 65,000 ms gives "1:05". Minutes wrap at 60 only in
        // the hour form.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The day of the time, for comparing days: 20260801. */
    public static String getCompareDateString(long time) {
        return format("yyyyMMdd", time);
    }

    /** The day of the time: 2026-08-01. */
    public static String getDateDefaultString(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getFullDateString(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static String format(String pattern, long time) {
        // SimpleDateFormat is not thread-safe, so a fresh instance on each call keeps concurrent
        // callers apart. Locale.US keeps the digits Latin whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
