/*
 * Binds VideoItem rows into tiles of the caller's layout and forwards taps to a listener. Two
 * adapter-wide values, the current index and the lock flag, are read when tiles bind and when taps
 * arrive. Each setter redraws every tile.
 */
package io.tm.kpop.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.data.VideoItem;

import java.util.ArrayList;

/**
 * Video tiles of the player's playlist, the history grid and the trending row. The current video
 * is highlighted and marked watched ones show their mark; lock mode ignores taps, so a child
 * cannot pick the next video.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private final Context context;
    private final int layoutId;
    private final ArrayList<VideoItem> list;
    private final VideoAdapterListener listener;

    /**
     * -1 highlights no tile; any index outside the list likewise highlights none.
     */
    private int currentIndex = -1;
    private boolean lockMode = false;

    public VideoAdapter(Context context, int layoutId, ArrayList<VideoItem> list, VideoAdapterListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem item = list.get(position);
        // The title view is used without a null check, so every layout given to this adapter needs
        // text_title; the date and watched mark are optional.
        holder.titleText.setText(item.getTitle());
        if (holder.dateText != null) {
            holder.dateText.setText(item.getDate());
        }
        if (holder.completeImage != null) {
            holder.completeImage.setVisibility(item.isViewComplete() ? View.VISIBLE : View.GONE);
        }
        // Sets selected only on the tile at currentIndex and clears it on every other tile, which
        // matters for recycled holders.
        holder.itemView.setSelected(position == currentIndex);
        ChannelAdapter.loadImage(context, holder.thumbnailImage, item.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailImage, completeImage;
        final TextView titleText, dateText;

        ViewHolder(View view) {
            super(view);
            thumbnailImage = view.findViewById(R.id.image_thumbnail);
            completeImage = view.findViewById(R.id.image_complete);
            titleText = view.findViewById(R.id.text_title);
            dateText = view.findViewById(R.id.text_date);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Taps are dropped while locked, and also when the holder has no position (-1
                // during removal).
                if (!lockMode && position >= 0) {
                    listener.OnItemClick(position, list.get(position));
                }
            });
            view.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (!lockMode && position >= 0) {
                    listener.OnItemLongClick(position, list.get(position));
                }
                // The long press is consumed even when locked, so it never also triggers a click.
                return true;
            });
        }
    }

    /**
     * Callbacks run only with a valid position, and never while locked.
     */
    public interface VideoAdapterListener {
        void OnItemClick(int position, VideoItem item);

        void OnItemLongClick(int position, VideoItem item);
    }
}
