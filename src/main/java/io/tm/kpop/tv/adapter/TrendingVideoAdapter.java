/*
 * Reuses VideoAdapter's binding and tap handling unchanged; its listener type adds no callbacks
 * and only gives the trending row its own name.
 */
package io.tm.kpop.tv.adapter;

import android.content.Context;

import io.tm.kpop.tv.data.VideoItem;

import java.util.ArrayList;

/** The trending row: video tiles as VideoAdapter draws them. */
public class TrendingVideoAdapter extends VideoAdapter {

    public TrendingVideoAdapter(Context context, int layoutId, ArrayList<VideoItem> list, TrendingVideoAdapterListener listener) {
        super(context, layoutId, list, listener);
    }

    public interface TrendingVideoAdapterListener extends VideoAdapterListener {
    }
}
