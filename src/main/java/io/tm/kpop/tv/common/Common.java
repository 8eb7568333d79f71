package io.tm.kpop.tv.common;

public class Common {

    /** Store page of a package; the package name is appended. */
    public static final String PLAYSTORE_URL = "market://details?id=";

    /** Message code of Api.getMainUrlList replies. */
    public static final int API_CODE_MAIN_URL_LIST = 1001;

    /** Origin of the video site whose pages the app reads; a run may point it at a stand-in. */
    public static String VIDEO_SITE_ORIGIN = "https://www.youtube.com";

    /** Origin of the data API that Api and KTV_RestfulAdapter call; a run may point it at a stand-in. */
    public static String DATA_API_ORIGIN = "https://api.example";
}
