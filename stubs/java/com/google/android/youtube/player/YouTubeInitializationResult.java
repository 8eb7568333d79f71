/*
 * Stand-in for the video player API's initialization result (not served by any registry here).
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
