package io.tm.kpop.tv.common;

public class Common {

    /** Store page of a package; the package name is appended. */
    public static final String PLAYSTORE_URL = "market://details?id=";

    /** Message code of Api.getMainUrlList replies. */
    public static final int API_CODE_MAIN_URL_LIST = 1001;
}
