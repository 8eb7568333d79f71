package io.tm.kpop.tv.common;

import android.util.Log;

public class LogUtil {

    /** On, the tutorial always shows and the parsers toast which page form they read. */
    public static final boolean DEBUG_MODE = false;

    private static final String TAG = "KPOP_TV";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
