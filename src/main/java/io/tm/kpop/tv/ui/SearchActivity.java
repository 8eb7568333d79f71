/*
 * Searches a video site for channels that match a typed keyword and shows them in a horizontal
 * list, where each one can be opened in the player or saved. A search from the button or the
 * keyboard action resets page and repeat, then runs startSearch. That task downloads the results
 * page on a background thread, pulls the embedded ytInitialData JSON out of a script tag and turns
 * each channelRenderer into a ChannelItem. onPostExecute replaces the list on page 1, appends on
 * later pages and reruns the task on an empty result until repeat passes 4. Scrolling to the last
 * fully visible item increments page and runs the same task for the stored keyword, and saving a
 * channel writes it to the local database and pushes a record to a Firebase Realtime Database
 * list.
 */
package io.tm.kpop.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.adapter.ChannelAdapter;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.ChannelItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchActivity extends BaseActivity {

    /**
     * Keys of the map that addChannel pushes to Firebase, one map for each saved channel.
     */
    public static final String ADD_CHANNEL_ID = "add_channel_id";
    public static final String ADD_TITLE = "add_title";
    public static final String ADD_AT = "add_at";

    ImageButton deleteButton;
    ImageButton searchButton;
    ImageView emptyImage;

    EditText searchEdit;
    RecyclerView lv;
    ChannelAdapter adapter;
    /**
     * Handed to the adapter in initView; after that it is only changed in place (clear, addAll,
     * per-item flags), and each change is followed by a notify call on the adapter.
     */
    ArrayList<ChannelItem> list;
    LinearLayoutManager manager;

    LinearLayout loadingLayout;

    LottieAnimationView loadingLottie;

    /**
     * page is 0 until the first search sets it to 1, and doInBackground reads it when it builds
     * the URL. repeat counts the attempts made for the current page. keyword holds the last
     * submitted text, which paging and retries reuse even if the edit box has changed since.
     */
    int page = 0;
    int repeat = 0;
    String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        fv(R.id.button_back).setOnClickListener(view -> finish());

        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        searchEdit = fv(R.id.edit_search);
        searchEdit.addTextChangedListener(watcher);
        searchEdit.setOnEditorActionListener(onEditorActionListener);

        deleteButton = fv(R.id.button_clear);
        deleteButton.setOnClickListener(view -> searchEdit.setText(""));

        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(view -> onSearchButtonClicked());

        emptyImage = fv(R.id.image_empty);

        lv = fv(R.id.lv);

        // The scroll listener casts the RecyclerView's manager to LinearLayoutManager, so this
        // must stay a LinearLayoutManager.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv.setLayoutManager(manager);

        list = new ArrayList<>();
        adapter = new ChannelAdapter(this, R.layout.item_channel_search, list, channelAdapterListener);
        lv.setAdapter(adapter);
        lv.addOnScrollListener(onScrollListener);
    }

    /**
     * An empty box only shows the guide toast. Otherwise the search restarts from page 1 with a
     * fresh retry count and stores the text as keyword.
     */
    private void onSearchButtonClicked() {
        String str = searchEdit.getText().toString();
        if(TextUtils.isEmpty(str)) {
            Util.showToast(this, r.s(R.string.guide_search), true);
            return;
        }
        page = 1;
        repeat = 0;
        keyword = str;
        new startSearch().execute(keyword);
    }

    /**
     * A repeat count of 10000 keeps the animation looping through a request and all its retries
     * until endLoading cancels it. The layout's visibility also acts as the busy flag that the
     * scroll listener checks.
     */
    private void startLoading() {
        if(loadingLayout == null) return;
        loadingLottie.playAnimation();
        loadingLottie.setRepeatCount(10000);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each step is skipped when it is already done, so a second call changes nothing.
     */
    private void endLoading() {
        if(loadingLayout == null) return;
        if(loadingLottie.isAnimating()) loadingLottie.cancelAnimation();
        if(loadingLayout.getVisibility() == View.VISIBLE) loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the item as saved in the love category with the current time, stores it locally,
     * pushes a remote record, then flags the list entry at position and redraws only that row.
     */
    private void addChannel(int position, ChannelItem item) {
        item.setChannelAdded(true);
        item.setChannelAddedAt(System.currentTimeMillis());
        item.setChannelAt(System.currentTimeMillis());
        item.setChannelCategory(ChannelItem.CATEGORY_LOVE);

        db.insertOrUpdateChannelItem(item);

        // push() adds a new child with a generated key under add_channel/KPOP_TV, so saving the
        // same channel twice adds two records instead of overwriting one. setValue runs
        // asynchronously and its result is not awaited, so the completion toast does not depend on
        // the remote write.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance("https://app-database.example/").getReference().child("add_channel").child("KPOP_TV").getRef();
        Map<String, Object> value = new HashMap<>();
        value.put(ADD_CHANNEL_ID, item.getChannelId());
        value.put(ADD_TITLE, item.getChannelTitle());
        value.put(ADD_AT, System.currentTimeMillis());
        databaseReference.push().setValue(value);

        // position comes from the adapter callback, and list.get throws if it is outside the list.
        list.get(position).setChannelAdded(true);

        if(adapter != null) {
            adapter.notifyItemChanged(position);
        }

        Util.showToast(this, r.s(R.string.message_channel_add_complete), false);
    }


    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            String str = editable.toString();

            boolean isEmpty = TextUtils.isEmpty(str);

            // The clear button is shown only while the box holds text.
            deleteButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    };

    TextView.OnEditorActionListener onEditorActionListener = (textView, i, keyEvent) -> {

        // The listener returns true for every action id, so the edit box consumes all editor
        // actions, and only the search action starts a search.
        if(i == EditorInfo.IME_ACTION_SEARCH) {
            onSearchButtonClicked();
        }
        return true;
    };


    ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
        @Override
        public void OnItemClick(int position, ChannelItem item) {
            // The whole item goes into the intent as an extra, which compiles only because
            // ChannelItem is Serializable or Parcelable.
            if(item != null) {
                Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
                intent.putExtra("data_channel_item", item);
                startActivity(intent);
            }
        }

        @Override
        public void OnItemLongClick(int position, ChannelItem item) {

        }

        @Override
        public void onAddButtonClicked(int position, ChannelItem item) {

            // Both add buttons lead to the same addChannel, and null items are ignored.
            if(item != null) {
                addChannel(position, item);
            }
        }

        @Override
        public void onAddLoveButtonClicked(int position, ChannelItem item) {

            if(item != null) {
                addChannel(position, item);
            }
        }

        @Override
        public void onPrevButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onNextButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onDeleteButtonClicked(int position, ChannelItem item) {

        }

        @Override
        public void onAdCloseButtonClicked(int position, ChannelItem item) {

        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager mylayout = (LinearLayoutManager)recyclerView.getLayoutManager();
            int itemTotal = mylayout.getItemCount();
            int lastVisiblePosition = mylayout.findLastCompletelyVisibleItemPosition();
            // The next page is requested once the last item is fully visible and no request is
            // loading. keyword stays empty until the first search, so scrolling before that loads
            // nothing.
            if (lastVisiblePosition >= itemTotal - 1 && !TextUtils.isEmpty(keyword) && loadingLayout.getVisibility() != View.VISIBLE) {
                // Moving to a new page resets the retry count, so each page gets its own set of
                // attempts.
                page++;
                repeat = 0;
                new startSearch().execute(keyword);
            }
        }
    };

    /**
     * Written on the background thread with the form of embedded data that was parsed, and read in
     * onPostExecute. It is never cleared, so it keeps the value from any earlier search.
     */
    String debug_message_init = "";

    @SuppressWarnings("deprecation")
    class startSearch extends AsyncTask<String, Void, ArrayList<ChannelItem>> {

        @Override
        protected void onPreExecute() {
            Util.hideKeyBoard(searchEdit);
            startLoading();
        }

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... strings) {

            // Returns null only for an empty keyword. Any failure leaves the list empty, and
            // onPostExecute treats both cases as an empty result.
            ArrayList<ChannelItem> arrayList = new ArrayList<>();
            String str = strings[0];
            if(TextUtils.isEmpty(str)) return null;

            ArrayList<ChannelItem> channels = new ArrayList<>();

            try {
                // The keyword is URL-encoded as UTF-8, so "bts live" becomes "bts+live", and the
                // current page number is appended.
                String url = Common.VIDEO_SITE_ORIGIN + "/results?search_query=" + URLEncoder.encode(str, "UTF-8") + "&sp=EgIQAg%253D%253D&page=" + page;
                Document doc = Jsoup.connect(url).get();
                if(doc == null) return null;

                String initData = "";

                // The search results are embedded as ytInitialData JSON inside a script tag
                Elements scripts = doc.select("script");
                for (Element script : scripts) {

                    String strScript = script.toString();

                    if (strScript.indexOf("var ytInitialData") >= 0 || strScript.indexOf("window[\"ytInitialData\"]") >= 0) {

                        if(strScript.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // In the window form the slice runs from the first "{" to the start of
                            // the ytInitialPlayerResponse assignment. In the var form it runs to
                            // the end of the script text.
                            initData = strScript.substring(strScript.indexOf("{"), strScript.indexOf("window[\"ytInitialPlayerResponse\"]"));
                            debug_message_init = "window ytInitialData";
                        }
                        else {
                            initData = strScript.substring(strScript.indexOf("{"));
                            debug_message_init = "var ytInitialData";
                        }

                        if(!TextUtils.isEmpty(initData)) {
                            initData = initData.trim();
                        }
                        else {
                            continue;
                        }

                        // Cuts at the last ";", which drops the statement end and anything after
                        // it, so "{...};</script>" becomes "{...}". If there is no ";",
                        // lastIndexOf gives -1, substring throws and the outer catch abandons the
                        // page with an empty list.
                        initData = initData.substring(0, initData.lastIndexOf(";"));
                        if(TextUtils.isEmpty(initData)) continue;

                        JSONObject rootJson = new JSONObject(initData);
                        // The path is fixed and reads only the first section. A missing key throws
                        // JSONException, which the outer catch turns into an empty result.
                        JSONArray contents = rootJson.getJSONObject("contents")
                                .getJSONObject("twoColumnSearchResultsRenderer")
                                .getJSONObject("primaryContents")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents");

                        for(int i = 0; i < contents.length(); i++) {
                            // The per-item try skips entries that have no channelRenderer (other
                            // result kinds) or lack a required field such as subscriberCountText,
                            // and the loop goes on.
                            try {
                                JSONObject videoContent = contents.getJSONObject(i);
                                JSONObject content = videoContent.getJSONObject("channelRenderer");

                                String id = content.getString("channelId");

                                JSONObject title = content.getJSONObject("title");
                                String titleText = title.getString("simpleText");

                                JSONArray thumbnailArray = content.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                String thumbnail = "";

                                if(thumbnailArray != null && thumbnailArray.length() > 0) {
                                    // The last thumbnail in the array is taken, and a value
                                    // without "https:" gets that prefix.
                                    thumbnail = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");

                                    if(!TextUtils.isEmpty(thumbnail)) {
                                        if (thumbnail.indexOf("https:") < 0) {
                                            thumbnail = "https:" + thumbnail;
                                        }
                                    }
                                }

                                String description = "";

                                if(content.has("descriptionSnippet")) {
                                    JSONArray descriptionArray = content.getJSONObject("descriptionSnippet").getJSONArray("runs");
                                    for(int j = 0; j < descriptionArray.length(); j++) {
                                        // The description is the text of all runs joined in order.
                                        description += descriptionArray.getJSONObject(j).getString("text");
                                    }
                                }

                                int videoCount = 0;

                                if(content.has("videoCountText")) {
                                    JSONArray videoCountArray = content.getJSONObject("videoCountText").getJSONArray("runs");
                                    // With two or more runs the number comes from the second run,
                                    // otherwise from the first. parseInt rejects separators, so
                                    // "1,234" throws and videoCount stays 0.
                                    if(videoCountArray != null && videoCountArray.length() >= 2) {
                                        try {
                                            videoCount = Integer.parseInt(videoCountArray.getJSONObject(1).getString("text"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(videoCountArray != null && videoCountArray.length() > 0) {
                                        try {
                                            videoCount = Integer.parseInt(videoCountArray.getJSONObject(0).getString("text"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                String subscribers = content.getJSONObject("subscriberCountText").getString("simpleText");

                                ChannelItem channelItem = new ChannelItem();
                                channelItem.setChannelId(id);
                                channelItem.setChannelType(ChannelItem.TYPE_CHANNEL_ID);
                                channelItem.setChannelTitle(titleText);
                                channelItem.setChannelThumbnail(thumbnail);
                                channelItem.setChannelDescription(description);
                                channelItem.setChannelVideoCount(videoCount);
                                channelItem.setChannelSubscribers(subscribers);
                                // A channel already in the local database comes back flagged as
                                // added, and this lookup runs on the background thread.
                                boolean addSearchResult = db.getChannelItem(id) != null;
                                channelItem.setChannelAdded(addSearchResult);
                                channels.add(channelItem);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The first script that yields at least one channel ends the scan.
                        if(channels.size() > 0) break;
                    }
                }

                if(channels.size() > 0) {
                    arrayList.clear();
                    arrayList.addAll(channels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> channelItems) {
            super.onPostExecute(channelItems);

            // The count rises on every result, successful ones included. A new search or page
            // resets it.
            repeat++;

            // repeat counts the attempts made for the current page. Every empty or null result
            // adds one, so the fifth empty result in a row stops retrying and hides the loader. A
            // new search that found nothing clears the last search's results and shows the empty
            // image.
            if(repeat > 4 && (channelItems == null || channelItems.size() <= 0)) {
                if(page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    lv.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
                endLoading();
                return;
            }

            if(channelItems == null || channelItems.size() <= 0) {
                // Below the limit, an empty result reruns the same keyword and page. endLoading is
                // not called, so the loader stays visible and the scroll listener stays blocked.
                new startSearch().execute(keyword);
            }
            else {
                if(list == null) {
                    list = new ArrayList<>();
                }

                // Page 1 replaces the earlier results, and later pages append to them.
                if(page == 1) {
                    list.clear();
                }

                list.addAll(channelItems);

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                boolean isEmpty = list == null || list.size() <= 0;
                lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                emptyImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

                endLoading();

                // The toast names the parsed data form and shows only in debug mode.
                if(!TextUtils.isEmpty(debug_message_init)) {
                    if(LogUtil.DEBUG_MODE) {
                        Util.showToast(SearchActivity.this, debug_message_init, true);
                    }
                }
            }
        }
    }
}
