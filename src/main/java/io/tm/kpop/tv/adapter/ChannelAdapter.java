/*
 * Binds ChannelItem rows into tiles of whatever layout the caller passes, and turns the two
 * reserved channel ids into the add tile and the ad tile. The view holder looks up every view it
 * may need. Each bind or click step skips views the layout lacks, so one adapter serves layouts
 * with different parts. The mode setters and setAdInfoItem change adapter-wide state that the next
 * bind reads. Taps go to the listener with the holder's current position and item.
 */
package io.tm.kpop.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.data.AdInfoItem;
import io.tm.kpop.tv.data.ChannelItem;

import java.util.ArrayList;

/**
 * Channel tiles of the main, search and channel manager lists, each layout holding the views it
 * needs. Besides channels it draws the add tile (id_channel_add) and the in-house ad tile
 * (id_channel_ad). Edit mode shows prev, next and delete; recommend mode makes the heart show the
 * recommendation instead of the added state; delete mode marks every tile for deletion.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private final Context context;
    private final int layoutId;
    private final ArrayList<ChannelItem> list;
    private final ChannelAdapterListener listener;

    private boolean editMode = false;
    private boolean recommendMode = false;
    private boolean deleteMode = false;
    /**
     * Text and icon for the ad tile; used only when an ad tile binds while this is non-null, and
     * setting it does not redraw tiles already on screen.
     */
    private AdInfoItem adInfoItem;

    public ChannelAdapter(Context context, int layoutId, ArrayList<ChannelItem> list, ChannelAdapterListener listener) {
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
        ChannelItem item = list.get(position);
        // Ids are compared case-insensitively; any other id, including null, makes an ordinary
        // channel tile.
        boolean isAdd = "id_channel_add".equalsIgnoreCase(item.getChannelId());
        boolean isAd = "id_channel_ad".equalsIgnoreCase(item.getChannelId());
        boolean isChannel = !isAdd && !isAd;

        show(holder.addImage, isAdd);
        show(holder.adLayout, isAd);
        show(holder.titleText, !isAd);
        setText(holder.titleText, item.getChannelTitle());
        setText(holder.subscribersText, item.getChannelSubscribers());
        setText(holder.descriptionText, item.getChannelDescription());
        show(holder.thumbnailImage, isChannel);
        // Hidden thumbnails still go through loadImage, so a recycled add or ad tile has its
        // picture replaced or cleared instead of keeping a channel's.
        loadImage(context, holder.thumbnailImage, item.getChannelThumbnail());
        // Non-channel tiles pass null, which clears a banner left from an earlier channel bound to
        // this recycled holder.
        loadImage(context, holder.bannerImage, isChannel ? item.getChannelBanner() : null);

        show(holder.loveButton, isChannel && !editMode);
        if (holder.loveButton != null) {
            // In recommend mode the heart mirrors isRecommended; otherwise it mirrors
            // isChannelAdded, the same flag the add button shows.
            holder.loveButton.setSelected(recommendMode ? item.isRecommended() : item.isChannelAdded());
        }
        if (holder.addButton != null) {
            holder.addButton.setSelected(item.isChannelAdded());
        }
        show(holder.cutOffImage, item.isChannelCutOff());
        show(holder.deleteImage, deleteMode);

        show(holder.editLayout, isChannel && editMode);
        // Prev shows except on the first tile and next except on the last: in a three-item list,
        // position 0 gets only next, position 2 only prev, and position 1 both.
        show(holder.prevButton, position > 0);
        show(holder.nextButton, position < getItemCount() - 1);

        // Without an ad set, the ad views are left as they are.
        if (isAd && adInfoItem != null) {
            setText(holder.adTitleText, adInfoItem.getTitle());
            setText(holder.adMessageText, adInfoItem.getMessage());
            loadImage(context, holder.adIconImage, adInfoItem.getIcon());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before its data exists.
        return list == null ? 0 : list.size();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Each mode setter redraws all tiles, since every mode affects every visible tile.
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setAdInfoItem(AdInfoItem adInfoItem) {
        this.adInfoItem = adInfoItem;
    }

    private void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /** Loads the picture at url into the view; an empty url clears it. VideoAdapter draws with it too. */
    static void loadImage(Context context, ImageView view, String url) {
        if (view == null) {
            return;
        }
        // Glide loads asynchronously and crops to fill the view; clearing with null stops a
        // recycled view from showing its last picture.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
        } else {
            Glide.with(context).load(url).centerCrop().into(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailImage, bannerImage, addImage, cutOffImage, deleteImage, adIconImage;
        final TextView titleText, subscribersText, descriptionText, adTitleText, adMessageText;
        final View loveButton, addButton, editLayout, prevButton, nextButton, adLayout;

        ViewHolder(View view) {
            super(view);
            thumbnailImage = view.findViewById(R.id.image_thumbnail);
            bannerImage = view.findViewById(R.id.image_banner);
            addImage = view.findViewById(R.id.image_add);
            cutOffImage = view.findViewById(R.id.image_cutoff);
            deleteImage = view.findViewById(R.id.image_delete);
            titleText = view.findViewById(R.id.text_title);
            subscribersText = view.findViewById(R.id.text_subscribers);
            descriptionText = view.findViewById(R.id.text_description);
            loveButton = view.findViewById(R.id.button_love);
            addButton = view.findViewById(R.id.button_add);
            editLayout = view.findViewById(R.id.layout_edit);
            prevButton = view.findViewById(R.id.button_prev);
            nextButton = view.findViewById(R.id.button_next);
            adLayout = view.findViewById(R.id.layout_ad);
            adIconImage = view.findViewById(R.id.image_ad_icon);
            adTitleText = view.findViewById(R.id.text_ad_title);
            adMessageText = view.findViewById(R.id.text_ad_message);

            // Positions are read at tap time, so a tile moved after binding reports where it now
            // is; during removal the position can be -1 and the item null.
            view.setOnClickListener(v -> listener.OnItemClick(getAdapterPosition(), item()));
            view.setOnLongClickListener(v -> {
                listener.OnItemLongClick(getAdapterPosition(), item());
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            onClick(loveButton, () -> {
                // The heart shows the choice at once; a cancelled recommendation redraws the list.
                loveButton.setSelected(true);
                listener.onAddLoveButtonClicked(getAdapterPosition(), item());
            });
            onClick(addButton, () -> listener.onAddButtonClicked(getAdapterPosition(), item()));
            onClick(prevButton, () -> listener.onPrevButtonClicked(getAdapterPosition(), item()));
            onClick(nextButton, () -> listener.onNextButtonClicked(getAdapterPosition(), item()));
            // The delete and ad-close buttons are found here only to attach listeners, because
            // binding never changes them.
            onClick(view.findViewById(R.id.button_delete), () -> listener.onDeleteButtonClicked(getAdapterPosition(), item()));
            onClick(view.findViewById(R.id.button_ad_close), () -> listener.onAdCloseButtonClicked(getAdapterPosition(), item()));
        }

        /**
         * Returns null for a -1 position or an index past the list's end, which listeners must
         * allow for.
         */
        private ChannelItem item() {
            int position = getAdapterPosition();
            return position < 0 || position >= list.size() ? null : list.get(position);
        }

        /**
         * Skips views the layout lacks, so each listener is optional per layout.
         */
        private void onClick(View view, Runnable action) {
            if (view != null) {
                view.setOnClickListener(v -> action.run());
            }
        }
    }

    /**
     * Each callback receives the tapped position and item; the item may be null when the tile has
     * already left the list.
     */
    public interface ChannelAdapterListener {
        void OnItemClick(int position, ChannelItem item);

        void OnItemLongClick(int position, ChannelItem item);

        void onAddButtonClicked(int position, ChannelItem item);

        void onAddLoveButtonClicked(int position, ChannelItem item);

        void onPrevButtonClicked(int position, ChannelItem item);

        void onNextButtonClicked(int position, ChannelItem item);

        void onDeleteButtonClicked(int position, ChannelItem item);

        void onAdCloseButtonClicked(int position, ChannelItem item);
    }
}
