/*
 * Lets the user browse stored channels by category in a five-column grid. Each channel's cut-off
 * flag can be toggled, or, in delete mode, the channel can be removed after a confirmation dialog.
 * A category button click sets currentMenu; setMenu then restyles the buttons and turns delete
 * mode off, and refreshList refills the shared list in place from db and notifies the adapter. The
 * adapter holds that same list object, so refreshList must clear and refill it rather than replace
 * it. The edit and done buttons switch the adapter's delete mode, which OnItemClick reads to pick
 * its action.
 */
package io.tm.kpop.tv.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.adapter.ChannelAdapter;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import java.util.ArrayList;

public class ChannelManagerActivity extends BaseActivity {
    Button danceButton, girlsButton, boysButton, etcButton, loveButton;
    ImageButton editButton, doneButton;
    // Category codes: 0 book, 1 girls, 2 boys, 3 dance, 4 etc, 5 love
    int currentMenu = ChannelItem.CATEGORY_GIRLS;
    LinearLayoutManager manager;
    RecyclerView lv;
    ChannelAdapter adapter;
    ArrayList<ChannelItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reloads the channels of currentMenu, with the love category served by its own db query
     * instead of the per-category one.
     */
    private void refreshList() {
        if(list == null) {
            list = new ArrayList<>();
        }

        // Clearing keeps the object the adapter was built with; assigning a new list here would
        // leave the adapter drawing the old one.
        list.clear();

        if(currentMenu == ChannelItem.CATEGORY_LOVE) {
            list.addAll(db.getChannelItemByLove());
        } else {
            list.addAll(db.getChannelItemByCategory(currentMenu));
        }
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Wires the buttons and builds the grid and adapter before calling setMenu and refreshList,
     * because setMenu touches doneButton, editButton and the adapter, and refreshList notifies the
     * adapter. The first screen therefore opens on the girls category with its button highlighted.
     */
    private void initView() {
        fv(R.id.button_back).setOnClickListener(view -> finish());

        editButton = fv(R.id.button_edit);
        editButton.setOnClickListener(view -> {
            if(adapter != null) adapter.setDeleteMode(true);
            doneButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        });

        doneButton = fv(R.id.button_done);
        doneButton.setOnClickListener(view -> {
            if(adapter != null) adapter.setDeleteMode(false);
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        });

        danceButton = fv(R.id.button_dance);
        danceButton.setOnClickListener(menuClickListener);

        girlsButton = fv(R.id.button_girls);
        girlsButton.setOnClickListener(menuClickListener);

        boysButton = fv(R.id.button_boys);
        boysButton.setOnClickListener(menuClickListener);

        etcButton = fv(R.id.button_etc);
        etcButton.setOnClickListener(menuClickListener);

        loveButton = fv(R.id.button_love);
        loveButton.setOnClickListener(menuClickListener);

        lv = fv(R.id.lv);
        // Five cells per row; the field is typed as LinearLayoutManager, which GridLayoutManager
        // extends.
        manager = new GridLayoutManager(this, 5);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        // The adapter keeps this empty list; refreshList fills it at the end of initView.
        adapter = new ChannelAdapter(this, R.layout.item_channel_cutoff, list, channelAdapterListener);
        lv.setAdapter(adapter);

        setMenu();
        refreshList();
    }

    /**
     * Maps the clicked view id to a category code; an id that matches no case leaves currentMenu
     * as it was, yet the buttons are still restyled and the list reloaded.
     */
    View.OnClickListener menuClickListener = view -> {
        switch (view.getId()) {
            case R.id.button_book:
                currentMenu = ChannelItem.CATEGORY_TRENDING;
                break;
            case R.id.button_dance:
                currentMenu = ChannelItem.CATEGORY_DANCE;
                break;
            case R.id.button_girls:
                currentMenu = ChannelItem.CATEGORY_GIRLS;
                break;
            case R.id.button_boys:
                currentMenu = ChannelItem.CATEGORY_BOYS;
                break;
            case R.id.button_etc:
                currentMenu = ChannelItem.CATEGORY_ETC;
                break;
            case R.id.button_love:
                currentMenu = ChannelItem.CATEGORY_LOVE;
                break;
        }
        setMenu();
        refreshList();
    };

    /**
     * Highlights only the selected category button. The edit button is offered only for category
     * 5, and done is always hidden here. Choosing a category also switches delete mode off, so it
     * never carries over, and the buttons always match the mode.
     */
    private void setMenu() {
        boolean isDance = currentMenu == ChannelItem.CATEGORY_DANCE;
        danceButton.setBackgroundResource(isDance ? R.drawable.ripple_effect_violet_round : R.drawable.ripple_effect_gray_round);

        boolean isEtc = currentMenu == ChannelItem.CATEGORY_ETC;
        etcButton.setBackgroundResource(isEtc ? R.drawable.ripple_effect_violet_round : R.drawable.ripple_effect_gray_round);

        boolean isGirls = currentMenu == ChannelItem.CATEGORY_GIRLS;
        girlsButton.setBackgroundResource(isGirls ? R.drawable.ripple_effect_violet_round : R.drawable.ripple_effect_gray_round);

        boolean isBoys = currentMenu == ChannelItem.CATEGORY_BOYS;
        boysButton.setBackgroundResource(isBoys ? R.drawable.ripple_effect_violet_round : R.drawable.ripple_effect_gray_round);

        boolean isLove = currentMenu == ChannelItem.CATEGORY_LOVE;
        loveButton.setBackgroundResource(isLove ? R.drawable.ripple_effect_violet_round : R.drawable.ripple_effect_gray_round);

        doneButton.setVisibility(View.GONE);
        editButton.setVisibility(isLove ? View.VISIBLE : View.GONE);
        if(adapter != null) adapter.setDeleteMode(false);
    }

    /**
     * Only OnItemClick acts; the other callbacks have empty bodies here.
     */
    ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
        @Override
        public void OnItemClick(int position, ChannelItem item) {
            // A null item ends the click with no action.
            if(item == null) return;

            // In delete mode nothing is removed until the user confirms in the dialog shown by
            // sdf.
            if(adapter.isDeleteMode()) {
                // guide_delete_channel is used as a format string, given the channel title as its
                // argument.
                String message = String.format(r.s(R.string.guide_delete_channel), item.getChannelTitle());
                MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                dialog.setMessage(message);
                dialog.setPositiveLabel(r.s(R.string.delete));
                dialog.setNegativeLabel(r.s(R.string.cancel));
                dialog.setPositiveListener((dialogFragment, tag) -> {
                    boolean deleteSuccessful = db.deleteChannelItem(item);
                    // The list is reloaded whether or not the delete succeeded, so a failed delete
                    // just shows the unchanged list, and the toast then reports which case
                    // happened.
                    refreshList();
                    int resId = deleteSuccessful ? R.string.message_channel_delete_complete : R.string.message_channel_delete_fail;
                    Util.showToast(ChannelManagerActivity.this, r.s(resId), false);
                });
                sdf(dialog);
            } else {
                // Outside delete mode a click flips the cut-off flag on the item in the list and
                // saves it. Only a redraw follows, not a reload, since that same object was
                // changed in place.
                item.setChannelCutOff(!item.isChannelCutOff());
                db.insertOrUpdateChannelItem(item);
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPrevButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onNextButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onAddLoveButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onAddButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onDeleteButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onAdCloseButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void OnItemLongClick(int position, ChannelItem item) {

        }
    };
}
