/*
 * Plays a list of videos, built from a channel or playlist page or from one video and its related
 * entries, and tracks watch time for history and a time limit. onCreate chooses an AsyncTask from
 * the intent extras. Each task scrapes the embedded initial-data JSON from the page's script tags
 * into VideoItems, and its onPostExecute fills the shared list and starts the first video through
 * playVideo. PlayerFragment's listener reports position updates, which add to the time-limit
 * history and stamp start and last times on the current item. saveHistory turns those stamps into
 * per-video and date-keyed records and must run before the current item changes.
 */
package io.tm.kpop.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.adapter.VideoAdapter;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.base.VerticalSeekBar;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.data.HistoryItem;
import io.tm.kpop.tv.data.VideoItem;
import io.tm.kpop.tv.ui.fragment.PlayerFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlayerActivity extends BaseActivity {


    //View
    LinearLayout loadingLayout;
    /**
     * Looping animation inside loadingLayout, run by startLoading and stopped by endLoading while
     * a list is fetched.
     */
    LottieAnimationView loadingLottie;

    TextView titleText;

    /**
     * Created in initView and hosted in layout_player; every playback command goes through it, and
     * its listener reports progress and state back to this activity.
     */
    PlayerFragment playerFragment;

    //Control
    LinearLayout controlLayout;
    /**
     * Its max is reset to the reported duration on each position update, and only user drags are
     * forwarded to the player as seeks.
     */
    SeekBar controlSeekBar;
    TextView currText;
    TextView durationText;
    /**
     * All five control buttons share playerControlClickListener, which dispatches on the clicked
     * view's id.
     */
    ImageButton closeButton;
    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton zoomButton;
    ImageButton skipButton;

    FrameLayout playlistLayout;
    /**
     * Playlist view, scrolled to the current index by playVideo; reaching its end can trigger a
     * next-page fetch through onScrollListener.
     */
    RecyclerView lv;
    LinearLayoutManager manager;
    /**
     * Shared by the adapter, playVideo and the loading tasks; a task's onPostExecute either
     * replaces its contents or appends a page, and currIndex indexes into it.
     */
    ArrayList<VideoItem> list;
    VideoAdapter adapter;

    /**
     * Shows the time used so far against the chosen limit; hidden until setTimeOver runs with a
     * non-zero limit setting.
     */
    VerticalSeekBar timeOverSeekBar;


    //변수
    ChannelItem channelItem;
    /**
     * Item now playing, or null before the first playVideo; its startAt and lastAt stamps bound
     * the span that saveHistory will record.
     */
    VideoItem videoItem;
    /**
     * Single video passed in when no channel is given; startTrendingPlayList puts it first in its
     * result.
     */
    VideoItem trendItem;
    /**
     * Position in list of the item now playing; skip and end of playback pass currIndex + 1, which
     * playVideo wraps to 0 past the end.
     */
    int currIndex;

    /**
     * Last position reported by setVideoTime, used as the baseline for time-limit counting; 0
     * means no baseline, and saveHistory resets it so a jump after a flush isn't counted.
     */
    long currTime = 0;

    /**
     * When true the control bar and playlist are hidden; back and a tap on the player both leave
     * this mode.
     */
    boolean fullScreenMode = false;


    /**
     * True only for the first page of a channel, so its onPostExecute replaces the list and starts
     * playback; follow-up pages set it false and are appended.
     */
    boolean isFirstRequest = false;
    // True while a follow-up page is fetched, so that more scroll callbacks start no other fetch.
    boolean isPageLoading = false;

    // The spans flushed so far for the video that is playing. One viewing may be flushed in
    // several spans (pause, seek, leaving the screen); it counts as one view, and is complete when
    // its spans together reach the duration. playVideo starts a new viewing.
    long viewingTime = 0;
    /**
     * Set by the first saveHistory of a viewing so later flushes of the same viewing add time but
     * no further view count.
     */
    boolean viewCounted = false;

    /**
     * Close finishes the activity and then also pauses; play and pause go to the fragment; zoom
     * enters full screen; skip advances one item.
     */
    View.OnClickListener playerControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_close:
                    finish();
                    // falls through so playback is paused while closing
                case R.id.button_pause:
                    if (playerFragment != null) {
                        playerFragment.pauseVideo();
                    }
                    break;
                case R.id.button_play:
                    if (playerFragment != null) {
                        playerFragment.playVideo();
                    }
                    break;
                case R.id.button_zoom:
                    setFullScreenMode(true);
                    break;
                case R.id.button_skip:
                    // Skipping from the last item plays index 0, because playVideo wraps any index
                    // at or past the end.
                    playVideo(currIndex + 1);
                    break;
            }
        }
    };

    /**
     * Receives playback callbacks from PlayerFragment and keeps the controls, the current item's
     * timing stamps and the time-limit history in step with them.
     */
    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {
        @Override
        public void onInitializationSuccess() { }

        // Runs on each position update. It stamps the current item, updates the seek bar and
        // labels, and adds forward movement since the last update to the time-limit history.
        @Override
        public void setVideoTime(long curr, long duration, boolean isSeekbar) {
            if (videoItem == null) {
                return;
            }
            // startAt is set only when it is 0, which is its state after saveHistory, so a span
            // runs from the first update after a flush to the latest one.
            if (videoItem.getStartAt() <= 0) {
                videoItem.setStartAt(System.currentTimeMillis());
            }
            // Duration is kept on the item so saveHistory can tell when the spans of a viewing
            // reach it.
            videoItem.setDuration(duration);
            videoItem.setLastAt(System.currentTimeMillis());
            // SeekBar takes ints, so position and duration are cast down.
            controlSeekBar.setMax((int) duration);
            controlSeekBar.setProgress((int) curr);

            // A length text from the page is preferred over the player's duration; a single-digit
            // hour or minute is padded, e.g. "3:45" becomes "03:45".
            if (videoItem != null && !TextUtils.isEmpty(videoItem.getDate())) {
                String date = videoItem.getDate();
                if (date.indexOf(":") == 1) {
                    date = "0" + date;
                }
                durationText.setText(date);
            } else {
                durationText.setText(Util.convertToStringTime(duration));
            }
            currText.setText(Util.convertToStringTime(curr));


            // The first update after a reset only sets the baseline, so its addTime below is 0 and
            // nothing is counted.
            if (currTime == 0) {
                currTime = curr;
            }
            // While the user drags the seek bar, position jumps are logged but not counted toward
            // the limit.
            if (seekTouch) {
                LogUtil.log("SEEKBAR " + curr);
            } else {
                LogUtil.log("SEEKBAR NO " + curr);
                if (currTime == 0) {
                    currTime = curr;
                }
                // Only forward movement counts, e.g. a baseline of 10000 and an update of 11000
                // add 1000; a backward seek gives a negative value and adds nothing.
                long addTime = curr - currTime;
                if (addTime > 0) {
                    sp.addTimeHistory(addTime);
                    setTimeOver();
                }
            }
            // The baseline always moves to the latest position, whether or not time was counted.
            currTime = curr;

        }

        // Swaps the play and pause buttons; playing starts a new timing span, pausing flushes the
        // current span through saveHistory.
        @Override
        public void setVideoControl(boolean play) {
            playButton.setVisibility(play ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);

            if (play) {
                videoItem.setStartAt(System.currentTimeMillis());
            } else {
                saveHistory();
            }
        }

        // When the loaded id matches an entry in list (ignoring case, first match only), the
        // current item's startAt is reset so the span is measured from load time.
        @Override
        public void onVideoLoaded(String videoId) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).getVideoId().equalsIgnoreCase(videoId)) {
                    LogUtil.log("VIDEO TEST :: temp " + list.get(i).getTitle());
                    LogUtil.log("VIDEO TEST :: curr " + videoItem.getTitle());
                    LogUtil.log("VIDEO TEST :: time " + Util.getFullDateString(System.currentTimeMillis()));
                    videoItem.setStartAt(System.currentTimeMillis());
                    break;
                }

            }

        }

        // Finishing a video plays the next one, wrapping to the first after the last.
        @Override
        public void onVideoEnded() {
            playVideo(currIndex + 1);

        }
    };


    /**
     * Tapping the item already playing does nothing; any other position starts that item through
     * playVideo.
     */
    VideoAdapter.VideoAdapterListener videoAdapterListener = new VideoAdapter.VideoAdapterListener() {
        @Override
        public void OnItemClick(int position, VideoItem item) {
            if (currIndex != position) {
                playVideo(position);
            }

        }

        @Override
        public void OnItemLongClick(int position, VideoItem item) {

        }
    };

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setVideoTime reads it to keep
     * seek jumps out of the time-limit count.
     */
    boolean seekTouch = false;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // setProgress calls from setVideoTime also land here with fromUser false, so only real
        // drags are sent to the player and no feedback loop forms.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playerFragment != null) {
                if (fromUser) {
                    playerFragment.onSeekMoved(progress);
                }
            }
        }

        // The span watched before the seek is flushed first, which also resets currTime so the
        // post-seek position becomes a fresh baseline.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            saveHistory();
            seekTouch = true;
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTouch = false;
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Pages the channel list when the last item becomes fully visible.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = lm.getItemCount();
            int lastVisible = lm.findLastCompletelyVisibleItemPosition();
            // Fires each time the last item is fully visible. A request is made only when a
            // channel is loaded, a next-page token exists and no page is being fetched.
            if (lastVisible >= totalItemCount -1) {
                if (channelItem != null && !TextUtils.isEmpty(continuation) && !isPageLoading) {
                    // Clearing isFirstRequest makes onPostExecute append the page without
                    // restarting playback; isPageLoading stays set until that onPostExecute runs.
                    isFirstRequest = false;
                    isPageLoading = true;
                    new startPlayList().execute();

                }
            }

        }
    };

    //ETC
    String debug_message_init = "";
    /**
     * Next-page token for channel pages, sent as ctoken; empty means the first page or no further
     * pages, and playlist requests never set it, so they don't page.
     */
    String continuation = "";


    /**
     * A channel extra takes precedence over a video extra. onPostExecute is delivered on the main
     * thread after onCreate returns, so initView has created list, adapter and playerFragment by
     * the time results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        if (intent != null) {
            channelItem = intent.getParcelableExtra("data_channel_item");
            if (channelItem != null) {
                continuation = "";
                isFirstRequest = true;
                new startPlayList().execute();
            } else {
                trendItem = intent.getParcelableExtra("data_video_item");
                if (trendItem != null) {
                    new startTrendingPlayList().execute();
                }
            }
        }
        initView();
    }

    /**
     * Back first leaves full-screen mode; only a second back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (fullScreenMode) {
            setFullScreenMode(false);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen flushes the current span so watch time is recorded even if the activity
     * never returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveHistory();

    }

    /**
     * Binds views, hosts a new PlayerFragment in layout_player, and creates the list and adapter
     * that the loading tasks fill.
     */
    private void initView() {
        //Loading
        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        //Player
        titleText = fv(R.id.text_title);
        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_player, playerFragment).commit();

        // A tap on the player area toggles full-screen mode.
        fv(R.id.layout_player).setOnClickListener((View view) -> {
            setFullScreenMode(!fullScreenMode);
        });


        //Control
        controlLayout = fv(R.id.layout_control);
        controlSeekBar = fv(R.id.seekBar_control);
        controlSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        currText = fv(R.id.text_curr);
        durationText = fv(R.id.text_duration);
        closeButton = fv(R.id.button_close);
        closeButton.setOnClickListener(playerControlClickListener);
        playButton = fv(R.id.button_play);
        playButton.setOnClickListener(playerControlClickListener);
        pauseButton = fv(R.id.button_pause);
        pauseButton.setOnClickListener(playerControlClickListener);
        // Only the play button shows at first; setVideoControl swaps them once playback state is
        // reported.
        pauseButton.setVisibility(View.GONE);
        zoomButton = fv(R.id.button_zoom);
        zoomButton.setOnClickListener(playerControlClickListener);
        skipButton = fv(R.id.button_skip);
        skipButton.setOnClickListener(playerControlClickListener);

        playlistLayout = fv(R.id.layout_playlist);
        lv = fv(R.id.lv);
        // A one-column GridLayoutManager, which is a LinearLayoutManager, so the cast in
        // onScrolled holds.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        adapter = new VideoAdapter(this, R.layout.item_video, list, videoAdapterListener);
        lv.setAdapter(adapter);
        lv.addOnScrollListener(onScrollListener);

        //Wellness
        timeOverSeekBar = fv(R.id.seekBar);
        // Stays hidden until setTimeOver first runs with a non-zero limit setting.
        timeOverSeekBar.setVisibility(View.GONE);

    }

    /**
     * Full screen hides the control bar and playlist; the player itself keeps its layout.
     */
    private void setFullScreenMode(boolean full) {
        fullScreenMode = full;

        controlLayout.setVisibility(full ? View.GONE : View.VISIBLE);
        playlistLayout.setVisibility(full ? View.GONE : View.VISIBLE);

    }

    /**
     * Setting 0 hides the bar, 2 gives 60 minutes, 3 gives 180 minutes, and any other value gives
     * 30 minutes, all in milliseconds (30 * 60 * 1000 = 1,800,000).
     */
    private void setTimeOver() {
        timeOverSeekBar.setVisibility(sp.getTimeLimitSettings() != 0 ? View.VISIBLE : View.GONE);

        int limitTime = 30 * 60 * 1000;
        if (sp.getTimeLimitSettings() == 2) {
            limitTime = 60 * 60 * 1000;
        } else if (sp.getTimeLimitSettings() == 3) {
            limitTime = 180 * 60 * 1000;
        }
        timeOverSeekBar.setMax(limitTime);
        timeOverSeekBar.setProgress((int)sp.getSettingsTimeLimitHistory());

        // When the limit is reached, the time-over screen takes over and the player closes; only
        // the parent gate there releases the limit.
        if (sp.isTimeOver()) {
            // This activity is finished right after, so the time-over screen replaces it.
            startActivity(new Intent(this, TimeOverActivity.class));
            finish();
        }
    }



    /**
     * A negative index or an empty list does nothing. An index at or past the end wraps to 0, e.g.
     * with 5 items, skipping from index 4 asks for 5 and plays 0. The old item is flushed before
     * videoItem is replaced, and the viewing counters start over.
     */
    private void playVideo(int index) {
        if (index >= 0 && list != null && list.size() > 0) {
            saveHistory();
            viewingTime = 0;
            viewCounted = false;
            if (index >= list.size()) {
                index = 0;
            }
            lv.scrollToPosition(index);

            videoItem = list.get(index);
            // A null entry clears the title and the adapter's highlight and leaves currIndex where
            // it was.
            if (videoItem == null) {
                titleText.setText("");
                if (adapter != null) {
                    adapter.setCurrentIndex(-1);
                }
            } else {

                if (playerFragment != null) {
                    playerFragment.startPlay(videoItem.getVideoId());
                }

                currIndex = index;
                titleText.setText(videoItem.getTitle());
                if (adapter != null) {
                    adapter.setCurrentIndex(currIndex);
                }


            }

        }
    }

    /**
     * Returns early until initView has bound the loading views; the large repeat count keeps the
     * animation running until endLoading cancels it.
     */
    private void startLoading() {
        if (loadingLayout == null) {
            return;
        }
        loadingLottie.playAnimation();
        loadingLottie.setRepeatCount(10000);

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each step is guarded, so it can be called when nothing is animating or showing.
     */
    private void endLoading() {
        if (loadingLayout == null) {
            return;
        }
        if (loadingLottie.isAnimating()) {
            loadingLottie.cancelAnimation();
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }

    }



    /**
     * Converts the span between startAt and lastAt into stored history, e.g. startAt 1,000,000 and
     * lastAt 1,060,000 give 60,000 watched. Both stamps and currTime are cleared before anything
     * is written, so no span is counted twice. A negative span or unknown duration writes nothing.
     */
    private void saveHistory() {
        if (videoItem == null) {
            return;
        }
        currTime = 0;
        VideoItem videoData = db.getVideoHistoryItem(videoItem.getVideoId());
        long watched = videoItem.getLastAt() - videoItem.getStartAt();

        videoItem.setStartAt(0);
        videoItem.setLastAt(0);

        if (watched >= 0 && videoItem.getDuration() > 0) {

            // An item is marked complete when the wall-clock spans of this viewing add up to at
            // least the duration reported by the player.
            viewingTime += watched;
            if (viewingTime >= videoItem.getDuration()) {
                videoItem.setViewComplete(true);
            }
            // Only the first flush of a viewing adds a view.
            int newView = viewCounted ? 0 : 1;
            viewCounted = true;
            // Without a stored record the totals start from this span with one view; otherwise
            // they add to it, e.g. stored 120000 and 3 views plus 60000 on a first flush give
            // 180000 and 4, and a second flush of the same viewing keeps 4.
            long totalViewTime = watched;
            int totalViewCount = 1;

            if (videoData != null) {
                totalViewTime = videoData.getViewTime() + watched;
                totalViewCount = videoData.getViewCount() + newView;
            }
            videoItem.setViewTime(totalViewTime);
            videoItem.setViewCount(totalViewCount);
            videoItem.setHistoryAt(System.currentTimeMillis());
            db.insertOrUpdateVideoHistoryItem(videoItem);

            // The summary record is keyed by a date string of the current time; a new record
            // starts with a count of 1, and an existing one adds this span and newView.
            String historyId = Util.getDateDefaultString(System.currentTimeMillis());
            HistoryItem history = db.getHistoryItem(historyId);
            if (history == null) {
                history = new HistoryItem();
                history.setHistoryId(historyId);
                history.setStartAt(System.currentTimeMillis());
                history.setViewTime(watched);
                history.setViewCount(1);
            } else {
                history.setViewTime(history.getViewTime() + watched);
                history.setViewCount(history.getViewCount() + newView);
            }
            history.setLastAt(System.currentTimeMillis());
            db.insertOrUpdateHistoryItem(history);

        }
    }

    /**
     * Parses a JSON array string passed to execute into VideoItems, tags each with the current
     * channel, and merges stored history before replacing the list and playing from the start.
     */
    class startLoadPlayList extends AsyncTask<String, Void, ArrayList<VideoItem>> {


        public startLoadPlayList() {
        }

        @Override
        protected void onPreExecute() {
            startLoading();
        }

        /**
         * A null string or any parse or lookup failure yields null for the whole batch; otherwise
         * every non-null array element becomes one item.
         */
        @Override
        protected ArrayList<VideoItem> doInBackground(String... strings) {
            String data = strings[0];
            if (data == null) {
                return null;
            }

            ArrayList<VideoItem> temp = new ArrayList<>();

            try {


                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {

                        VideoItem video = new VideoItem(jsonObject);
                        if (channelItem != null) {
                            video.setChannelId(channelItem.getChannelId());
                            video.setChannelThumbnail(channelItem.getChannelThumbnail());
                            video.setChannelCategory(channelItem.getChannelCategory());
                            video.setChannelType(channelItem.getChannelType());
                        }
                        // Only the completion flag and view count are copied from stored history,
                        // so the list can mark watched items.
                        VideoItem videoData = db.getVideoHistoryItem(video.getVideoId());

                        if (videoData != null) {
                            video.setViewComplete(videoData.isViewComplete());
                            video.setViewCount(videoData.getViewCount());
                        }

                        temp.add(video);
                    }

                }
                return temp;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * A null result leaves the list and playback untouched.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            list.clear();

            // With the control limit setting on, order is shuffled and the adapter is put into
            // lock mode.
            if (sp.isSettingsControlLimit()) {
                Collections.shuffle(result);
            }

            list.addAll(result);
            if (adapter != null) {
                adapter.setLockMode(sp.isSettingsControlLimit());
            }

            if (playerFragment != null) {
                if (list.size()> 0) {
                    playVideo(0);
                }
            }

            endLoading();
        }
    }




    /**
     * Fetches one page of a channel or playlist, parses the embedded initial-data JSON, and either
     * starts a fresh list or appends the page, depending on isFirstRequest.
     */
    class startPlayList extends AsyncTask<Void, Void, ArrayList<VideoItem>> {


        public startPlayList() {
        }

        /**
         * The loading animation is shown only for a first page, when no continuation token exists
         * yet.
         */
        @Override
        protected void onPreExecute() {
            if (TextUtils.isEmpty(continuation)) {
                startLoading();
            }
        }

        /**
         * The URL path depends on the channel type; an unknown type requests the site root.
         */
        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {

            ArrayList<VideoItem> videoList = new ArrayList<>();

            String requestUrl = Common.VIDEO_SITE_ORIGIN + "/";
            if (channelItem.getChannelType() == ChannelItem.TYPE_CHANNEL_ID) {
                requestUrl = Common.VIDEO_SITE_ORIGIN + "/channel/" + channelItem.getChannelId() + "/videos?view=0&sort=dd&flow=list";
            } else if (channelItem.getChannelType() == ChannelItem.TYPE_USER_ID) {
                requestUrl = Common.VIDEO_SITE_ORIGIN + "/user/" + channelItem.getChannelId() + "/videos?view=0&sort=dd&flow=list";
            } else if (channelItem.getChannelType() == ChannelItem.TYPE_PLAYLIST_ID) {
                requestUrl = Common.VIDEO_SITE_ORIGIN + "/playlist?list=" + channelItem.getChannelId();
            }

            // The token is appended with "&", relying on the URL already carrying a query string.
            if (!TextUtils.isEmpty(continuation)) {
                requestUrl += "&ctoken=" + continuation;
            }
            try {
                Document doc = Jsoup.connect(requestUrl).get();
                if (doc == null) {
                    return null;
                }

                // Each script tag's HTML is checked for either of two initial-data markers.
                Elements scripts = doc.select("script");
                for (Element element : scripts) {
                    String script = element.toString();

                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {

                        String jsonData = "";
                        // In the window form the JSON runs from the first brace up to the
                        // player-response marker; in the var form it runs to the end of the tag.
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            jsonData = script.substring(script.indexOf("{"), script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                            debug_message_init = "window ytInitialData";
                        } else {
                            jsonData = script.substring(script.indexOf("{"));
                            debug_message_init = "var ytInitialData";

                        }

                        if (TextUtils.isEmpty(jsonData)) {
                            continue;
                        }
                        jsonData = jsonData.trim();
                        // Cutting at the last semicolon drops the statement's terminator and
                        // everything after it; without a semicolon this throws, and the outer
                        // catch returns what was collected.
                        jsonData = jsonData.substring(0, jsonData.lastIndexOf(";"));
                        if (TextUtils.isEmpty(jsonData)) {
                            continue;
                        }
                        try {
                            // A playlist is read from the first tab's playlist renderer; this path
                            // doesn't read or update the continuation token.
                            if (channelItem.getChannelType() == ChannelItem.TYPE_PLAYLIST_ID) {
                                JSONObject data = new JSONObject(jsonData);
                                JSONObject contents = data.getJSONObject("contents");
                                JSONObject twoColumnBrowseResultsRenderer = contents.getJSONObject("twoColumnBrowseResultsRenderer");
                                JSONArray tabs = twoColumnBrowseResultsRenderer.getJSONArray("tabs");

                                JSONObject sectionListRenderer = tabs.getJSONObject(0).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("sectionListRenderer");
                                JSONArray gridContents = sectionListRenderer.getJSONArray("contents");
                                JSONArray gridItem = gridContents.getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("playlistVideoListRenderer").getJSONArray("contents");


                                for (int i = 0; i < gridItem.length(); i++) {
                                    JSONObject video = gridItem.getJSONObject(i).getJSONObject("playlistVideoRenderer");
                                    String videoId = video.getString("videoId");
                                    String videoTitle = "";
                                    if (video.getJSONObject("title").has("simpleText")) {
                                        videoTitle = video.getJSONObject("title").getString("simpleText");
                                    } else if (video.getJSONObject("title").has("runs")) {
                                        videoTitle = video.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }
                                    String videoImage = video.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                                    String videoDate = video.getJSONArray("thumbnailOverlays").getJSONObject(0).getJSONObject("thumbnailOverlayTimeStatusRenderer").getJSONObject("text").getString("simpleText");

                                    // Entries whose title equals this fixed string, or that lack
                                    // an id, are skipped.
                                    if (videoTitle.equalsIgnoreCase("[\ube44\uacf5\uac1c \ub3d9\uc601\uc0c1]")) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(videoId)) {
                                        continue;
                                    }

                                    VideoItem videoHistory = db.getVideoHistoryItem(videoId);

                                    VideoItem videoData = new VideoItem();
                                    videoData.setVideoId(videoId);

                                    // The thumbnail URL is built from the video id, with a larger
                                    // image on tablets.
                                    if (Util.isTablet(PlayerActivity.this)) {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId));
                                    } else {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId));
                                    }



                                    videoData.setTitle(videoTitle);
                                    videoData.setDate(videoDate);
                                    videoData.setChannelId(channelItem.getChannelId());
                                    videoData.setChannelThumbnail(channelItem.getChannelThumbnail());
                                    videoData.setChannelCategory(channelItem.getChannelCategory());
                                    videoData.setChannelType(channelItem.getChannelType());

                                    if (videoHistory != null) {
                                        videoData.setViewComplete(videoHistory.isViewComplete());
                                        videoData.setViewCount(videoHistory.getViewCount());
                                    }
                                    videoList.add(videoData);

                                }


                            } else {
                                JSONArray gridItem;
                                // A first page reads the grid from the second tab (index 1); a
                                // follow-up page reads continuationContents.gridContinuation
                                // instead.
                                if (TextUtils.isEmpty(continuation)) {
                                    JSONObject data = new JSONObject(jsonData);
                                    JSONObject contents = data.getJSONObject("contents");
                                    JSONObject twoColumnBrowseResultsRenderer = contents.getJSONObject("twoColumnBrowseResultsRenderer");
                                    JSONArray tabs = twoColumnBrowseResultsRenderer.getJSONArray("tabs");

                                    JSONObject sectionListRenderer = tabs.getJSONObject(1).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("sectionListRenderer");
                                    JSONArray gridContents = sectionListRenderer.getJSONArray("contents");

                                    gridItem = gridContents.getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("gridRenderer").getJSONArray("items");

                                    try {
                                        // A missing next token sets continuation to empty, which
                                        // stops further paging from onScrollListener.
                                        continuation = tabs.getJSONObject(1).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("sectionListRenderer").getJSONArray("contents")
                                                .getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents")
                                                .getJSONObject(0).getJSONObject("gridRenderer").getJSONArray("continuations").getJSONObject(0)
                                                .getJSONObject("nextContinuationData").getString("continuation");
                                    } catch (Exception e) {
                                        continuation = "";
                                        e.printStackTrace();
                                    }
                                } else {
                                    JSONObject data = new JSONObject(jsonData);
                                    JSONObject contents = data.getJSONObject("continuationContents").getJSONObject("gridContinuation");
                                    gridItem = contents.getJSONArray("items");

                                    try {
                                        continuation = contents.getJSONArray("continuations").getJSONObject(0)
                                                .getJSONObject("nextContinuationData").getString("continuation");
                                    } catch (Exception e) {
                                        continuation = "";
                                        e.printStackTrace();
                                    }

                                }



                                for (int i = 0; i < gridItem.length(); i++) {
                                    JSONObject video = gridItem.getJSONObject(i).getJSONObject("gridVideoRenderer");
                                    String videoId = video.getString("videoId");
                                    String videoTitle = "";
                                    if (video.getJSONObject("title").has("simpleText")) {
                                        videoTitle = video.getJSONObject("title").getString("simpleText");
                                    } else if (video.getJSONObject("title").has("runs")) {
                                        videoTitle = video.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }
                                    String videoImage = video.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                                    String videoDate = video.getJSONArray("thumbnailOverlays").getJSONObject(0).getJSONObject("thumbnailOverlayTimeStatusRenderer").getJSONObject("text").getString("simpleText");

                                    if (videoTitle.equalsIgnoreCase("[\ube44\uacf5\uac1c \ub3d9\uc601\uc0c1]")) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(videoId)) {
                                        continue;
                                    }

                                    VideoItem videoHistory = db.getVideoHistoryItem(videoId);

                                    VideoItem videoData = new VideoItem();
                                    videoData.setVideoId(videoId);


                                    if (Util.isTablet(PlayerActivity.this)) {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId));
                                    } else {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId));
                                    }



                                    videoData.setTitle(videoTitle);
                                    videoData.setDate(videoDate);
                                    videoData.setChannelId(channelItem.getChannelId());
                                    videoData.setChannelThumbnail(channelItem.getChannelThumbnail());
                                    videoData.setChannelCategory(channelItem.getChannelCategory());
                                    videoData.setChannelType(channelItem.getChannelType());

                                    if (videoHistory != null) {
                                        videoData.setViewComplete(videoHistory.isViewComplete());
                                        videoData.setViewCount(videoHistory.getViewCount());
                                    }
                                    videoList.add(videoData);

                                }
                            }

                        } catch (Exception e) {
                            // A block that fails to parse is logged and the scan moves on to the
                            // next script tag.
                            e.printStackTrace();
                        }

                        // stop at the first ytInitialData block that yields videos
                        if (videoList.size() > 0) {
                            return videoList;
                        }
                    }
                }
                // No matching block gives an empty list rather than null, so onPostExecute still
                // runs its list update.
                return videoList;


            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoList;

        }

        /**
         * Clears isPageLoading so scrolling can request again. A first page replaces the list and
         * plays index 0, while later pages are appended without touching playback; shuffling
         * applies within each page only.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            endLoading();
            isPageLoading = false;
            if (!TextUtils.isEmpty(debug_message_init)) {
                if (LogUtil.DEBUG_MODE) {
                    Util.showToast(PlayerActivity.this, debug_message_init, true);
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            if (isFirstRequest) {
                list.clear();
            }

            if (sp.isSettingsControlLimit()) {
                Collections.shuffle(result);
            }

            list.addAll(result);
            if (adapter != null) {
                adapter.setLockMode(sp.isSettingsControlLimit());
            }

            if (playerFragment != null && list.size() > 0 && isFirstRequest) {
                playVideo(0);
            }
        }
    }


    /**
     * Builds a list headed by the video from the intent, followed by the related entries read from
     * that video's watch page.
     */
    class startTrendingPlayList extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {

            ArrayList<VideoItem> videoList = new ArrayList<>();
            // The chosen video goes in first so playVideo(0) plays it, unless shuffling moves it.
            videoList.add(trendItem);

            String requestUrl = Common.VIDEO_SITE_ORIGIN + "/watch?v=" + trendItem.getVideoId();

            try {
                Document doc = Jsoup.connect(requestUrl).get();
                if (doc == null) {
                    return null;
                }

                Elements scripts = doc.select("script");
                for (Element element : scripts) {
                    String script = element.toString();

                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {

                        String jsonData = "";
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            jsonData = script.substring(script.indexOf("{"), script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                            debug_message_init = "window ytInitialData";
                        } else {
                            jsonData = script.substring(script.indexOf("{"));
                            debug_message_init = "var ytInitialData";
                        }

                        if (TextUtils.isEmpty(jsonData)) {
                            continue;
                        }
                        jsonData = jsonData.trim();
                        jsonData = jsonData.substring(0, jsonData.lastIndexOf(";"));
                        if (TextUtils.isEmpty(jsonData)) {
                            continue;
                        }
                        try {

                            JSONObject data = new JSONObject(jsonData);
                            JSONObject contents = data.getJSONObject("contents");
                            JSONObject twoColumnWatchNextResults = contents.getJSONObject("twoColumnWatchNextResults");
                            // Related entries come from secondaryResults inside the watch-next
                            // results.
                            JSONArray results = twoColumnWatchNextResults.getJSONObject("secondaryResults").getJSONObject("secondaryResults").getJSONArray("results");




                            // Each result is tried as two renderer types in turn, each in its own
                            // try, so a miss on one type still lets the other be read.
                            for (int i = 0; i < results.length(); i++) {
                                try {
                                    JSONObject video = results.getJSONObject(i).getJSONObject("videoPrimaryInfoRenderer");
                                    String videoId = video.getString("videoId");
                                    String videoTitle = video.getJSONObject("title").getString("simpleText");
                                    String videoViewCount = video.getJSONObject("viewCountText").getString("simpleText");
                                    String publishedTimeText = video.getJSONObject("publishedTimeText").getString("simpleText");

                                    JSONArray thumbnailsArray = video.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String videoImage = "";
                                    if (thumbnailsArray != null && thumbnailsArray.length() > 0) {
                                        // The last entry of the thumbnails array is taken when any
                                        // exist.
                                        videoImage = thumbnailsArray.getJSONObject(thumbnailsArray.length() - 1).getString("url");
                                    }

                                    String videoDate = video.getJSONArray("thumbnailOverlays").getJSONObject(0).getJSONObject("thumbnailOverlayTimeStatusRenderer").getJSONObject("text").getString("simpleText");

                                    // skipped entries still go on to the compact renderer check below
                                    if (!videoTitle.equalsIgnoreCase("[\ube44\uacf5\uac1c \ub3d9\uc601\uc0c1]") && !TextUtils.isEmpty(videoId)) {

                                        VideoItem videoHistory = db.getVideoHistoryItem(videoId);

                                        VideoItem videoData = new VideoItem();
                                        videoData.setVideoId(videoId);

                                        if (Util.isTablet(PlayerActivity.this)) {
                                            videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId));
                                        } else {
                                            videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId));
                                        }



                                        videoData.setTitle(videoTitle);
                                        videoData.setDate(videoDate);

                                        if (videoHistory != null) {
                                            videoData.setViewComplete(videoHistory.isViewComplete());
                                            videoData.setViewCount(videoHistory.getViewCount());
                                        }
                                        videoList.add(videoData);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }



                                try {
                                    // For compact entries, continue skips straight to the next
                                    // result.
                                    JSONObject video = results.getJSONObject(i).getJSONObject("compactVideoRenderer");
                                    String videoId = video.getString("videoId");
                                    String videoTitle = video.getJSONObject("title").getString("simpleText");
                                    String videoViewCount = video.getJSONObject("viewCountText").getString("simpleText");
                                    String publishedTimeText = video.getJSONObject("publishedTimeText").getString("simpleText");

                                    JSONArray thumbnailsArray = video.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String videoImage = "";
                                    if (thumbnailsArray != null && thumbnailsArray.length() > 0) {
                                        videoImage = thumbnailsArray.getJSONObject(thumbnailsArray.length() - 1).getString("url");
                                    }

                                    String videoDate = video.getJSONArray("thumbnailOverlays").getJSONObject(0).getJSONObject("thumbnailOverlayTimeStatusRenderer").getJSONObject("text").getString("simpleText");

                                    if (videoTitle.equalsIgnoreCase("[\ube44\uacf5\uac1c \ub3d9\uc601\uc0c1]")) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(videoId)) {
                                        continue;
                                    }

                                    VideoItem videoHistory = db.getVideoHistoryItem(videoId);

                                    VideoItem videoData = new VideoItem();
                                    videoData.setVideoId(videoId);

                                    if (Util.isTablet(PlayerActivity.this)) {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId));
                                    } else {
                                        videoData.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId));
                                    }



                                    videoData.setTitle(videoTitle);
                                    videoData.setDate(videoDate);

                                    if (videoHistory != null) {
                                        videoData.setViewComplete(videoHistory.isViewComplete());
                                        videoData.setViewCount(videoHistory.getViewCount());
                                    }
                                    videoList.add(videoData);
                                } catch (Exception ex) {
                                    // entries that aren't compact videos are skipped silently
                                }

                            }





                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // videoList always holds trendItem, so the task returns after the first
                        // initial-data block it finds, whether or not any related entry was
                        // parsed.
                        if (videoList.size() > 0) {
                            return videoList;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoList;

        }

        /**
         * Replaces the whole list; with the control limit on, shuffling can move the chosen video
         * away from index 0 before playVideo(0) runs.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.clear();

            if (sp.isSettingsControlLimit()) {
                Collections.shuffle(result);
            }

            list.addAll(result);
            if (adapter != null) {
                adapter.setLockMode(sp.isSettingsControlLimit());
            }
            endLoading();

            if (playerFragment != null && list.size() > 0) {
                playVideo(0);
            }
        }
    }

}
