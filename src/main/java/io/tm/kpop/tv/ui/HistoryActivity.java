/*
 * Shows the stored video watch history in a four-column grid, with an empty-state layout when
 * there is none and a button that clears all history after the user confirms. initView builds the
 * views and the adapter around one list, and refreshList refills that list from db and switches
 * between the grid, the empty layout and the delete-all button.
 */
package io.tm.kpop.tv.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.adapter.VideoAdapter;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.base.BaseDialogFragment;
import io.tm.kpop.tv.data.VideoItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {
    RecyclerView lv;
    ImageButton deleteAllButton;
    LinearLayout emptyLayout;
    LinearLayoutManager manager;
    ArrayList<VideoItem> list;
    VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        fv(R.id.button_back).setOnClickListener(view -> finish());

        deleteAllButton = fv(R.id.button_delete_all);
        deleteAllButton.setOnClickListener(view -> {
            MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
            dialog.setMessage(r.s(R.string.message_delete_all_history));
            dialog.setNegativeLabel(r.s(R.string.cancel));
            dialog.setPositiveLabel(r.s(R.string.delete));
            dialog.setPositiveListener(new BaseDialogFragment.DialogPositiveListener() {
                @Override
                public void onDialogPositive(BaseDialogFragment dialog, String tag) {
                    // Reloading after the delete lets refreshList hide the grid and the delete-all
                    // button and show the empty layout.
                    db.deleteAllVideoHistoryItem();
                    refreshList();
                }
            });
            sdf(dialog);
        });

        lv = fv(R.id.lv);
        manager = new GridLayoutManager(this, 4);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        // refreshList at the end of initView clears the list before filling it again, so the grid
        // holds one copy of the history, not two.
        list.addAll(db.getVideoHistoryList());
        adapter = new VideoAdapter(this, R.layout.item_video_history, list, new VideoAdapter.VideoAdapterListener() {
            @Override
            public void OnItemClick(int position, VideoItem item) {

            }

            @Override
            public void OnItemLongClick(int position, VideoItem item) {

            }
        });
        lv.setAdapter(adapter);

        emptyLayout = fv(R.id.layout_empty);

        // refreshList reads emptyLayout, lv and deleteAllButton, so it must run only after all
        // three are assigned.
        refreshList();
    }

    final void refreshList() {
        if(list == null) list = new ArrayList<>();

        list.clear();
        list.addAll(db.getVideoHistoryList());
        if(adapter != null) adapter.notifyDataSetChanged();

        // With zero items the empty layout shows and both the grid and the delete-all button hide;
        // one item or more reverses all three.
        boolean showEmpty = list == null || list.size() <= 0;
        emptyLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        lv.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        deleteAllButton.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }
}
