/*
 * Runs the app's main screen, which shows one of two horizontal lists: trending videos scraped
 * from a fixed playlist page, or saved channels for the selected category. The favourites (love)
 * category adds an edit mode, reordering, deleting, recommending, a trailing add tile and
 * sometimes a randomly chosen banner ad tile. The bottom menu sets currentMenu, which onResume and
 * the listeners use to choose between refreshTrending and refreshList. refreshList refills the
 * shared list in place and then calls checkThumbnail, whose background tasks scrape each stale
 * channel page and write new images to the database and back into that list. The screen also sets
 * up an exit overlay with a banner, an interstitial shown once after it first loads, a parental
 * password panel that guards settings, the tutorial and a notification dialog.
 */
package io.tm.kpop.tv.ui;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adop.sdk.adview.AdViewListener;
import com.adop.sdk.interstitial.InterstitialListener;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.adapter.ChannelAdapter;
import io.tm.kpop.tv.adapter.TrendingVideoAdapter;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.base.ExpandLayout;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.AdInfoItem;
import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.data.RecommendItem;
import io.tm.kpop.tv.data.VideoItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;
import io.tm.kpop.tv.ui.dialog.NotificationDialog;
import io.tm.kpop.tv.ui.dialog.RecommendDialog;
import io.tm.kpop.tv.ui.dialog.TutorialDialog;
import io.tm.kpop.tv.ui.fragment.MainBottomMenuFragment;
import io.tm.kpop.tv.ui.fragment.ParentPasswordFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Keeps the two lists and their adapters for the life of the activity, so every refresh changes
 * their contents rather than replacing them.
 */
public class MainActivity extends BaseActivity {
    ImageButton searchButton, lockButton;
    LinearLayoutManager manager, trendingManager;
    RecyclerView lv;
    RecyclerView trendingLv;

    ImageButton editButton, editBackButton, editCloseButton;
    LinearLayout editTopLayout;
    ChannelAdapter adapter;
    TrendingVideoAdapter trendingAdapter;


    ExpandLayout parentPasswordExpand;
    ParentPasswordFragment parentPasswordFragment;

    View closeExpandButton;

    LinearLayout exitLayout;
    Button exitCancelButton, exitButton;

    /**
     * The ChannelAdapter is built over this same instance in initView, so refreshList clears and
     * refills it instead of assigning a new list; assigning a new one would leave the adapter
     * drawing stale data.
     */
    ArrayList<ChannelItem> list;
    /**
     * Shared with TrendingVideoAdapter in the same way as list; getTrendingList replaces its
     * contents in onPostExecute, and refreshTrending only shuffles it once it holds videos.
     */
    ArrayList<VideoItem> trendingList;
    MainBottomMenuFragment mainBottomMenuFragment;


    /*
     * ADOP 베너 광고 관련
     * */
    ArrayList<AdInfoItem> adInfoItems;
    /**
     * Chosen at random in refreshList and read again when the ad tile is tapped, so that launchApp
     * opens the app for the ad that is being shown.
     */
    AdInfoItem showAdInfoItem;

    /*
     * ADOP 전면광고
     * */
    BidmadInterstitialAd interstitialAd;

    LinearLayout mainTopLayout;
    LinearLayout loadingLayout;
    LottieAnimationView loadingLottie;


    /**
     * Starts on the trending menu, which matches the refreshTrending call at the end of initView;
     * the bottom menu listener compares against it so that picking the current menu again does
     * nothing.
     */
    int currentMenu = ChannelItem.CATEGORY_TRENDING;

    /**
     * Holds only the batch started by the latest checkThumbnail call; both onPause and the next
     * checkThumbnail cancel any of these that are still running.
     */
    getChannelThumbnail[] thumbnailAsyncs;


    /**
     * One-shot flag. The interstitial's onLoadAd clears it before calling show, so a later load
     * event never shows the ad a second time.
     */
    boolean fullAdShow = true;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * initView must run before any refresh, because refreshTrending and refreshList dereference
     * the list views and adapters that it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 파이어베이스 애널리틱스 설정
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(this);
        initView();
        initAd();

        showTutorial();
    }

    /**
     * Back first leaves edit mode when the edit header is visible. Otherwise it only toggles the
     * exit overlay; the activity is finished solely by the overlay's exit button.
     */
    @Override
    public void onBackPressed() {
        if (editTopLayout != null) {
            if (editTopLayout.getVisibility() == View.VISIBLE) {
                editTopLayout.setVisibility(View.GONE);
                mainTopLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setEditMode(false);
                }
                // Rebuilding the list is needed to bring back the add tile and the normal item
                // layout that edit mode hides.
                refreshList(currentMenu);

                return;
            }
        }
        if (exitLayout != null) {
            if (exitLayout.getVisibility() == View.VISIBLE) {
                exitLayout.setVisibility(View.GONE);
            } else {
                exitLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replacing the stored intent lets the next onResume read the notification extras of the
     * intent that has just arrived, instead of those of the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Reloads whichever list is showing on every return to the screen, and then shows a
     * notification dialog if the current intent came from a notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentMenu == ChannelItem.CATEGORY_TRENDING) {
            refreshTrending();
        } else {
            refreshList(currentMenu);
        }
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromNotification = intent.getBooleanExtra("FROM_NOTIFICATION", false);
            if (isFromNotification) {
                String noti_title = intent.getStringExtra("NOTI_TITLE");
                String noti_message = intent.getStringExtra("NOTI_MESSAGE");
                String noti_img_url = intent.getStringExtra("NOTI_IMAGE_URL");
                NotificationDialog dialog = NotificationDialog.newInstance(NotificationDialog.TAG, noti_title, noti_message, noti_img_url);
                sdf(dialog);
                // Shown once: a later resume finds no notification extra.
                intent.removeExtra("FROM_NOTIFICATION");
            }
        }
    }

    /**
     * Cancelling with interrupt stops any page fetches still in progress; AsyncTask then calls
     * onCancelled instead of onPostExecute, so the list is not touched once the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail asyncData : thumbnailAsyncs) {
                if (asyncData.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncData.cancel(true);
                }
            }
        }
    }

    /**
     * The tutorial appears when the stored flag asks for it, and in debug builds always.
     */
    private void showTutorial() {
        if (!sp.isShowTutorial() && !LogUtil.DEBUG_MODE) {
            return;
        }

        TutorialDialog tutorialDialog = TutorialDialog.newInstance(TutorialDialog.TAG);
        sdf(tutorialDialog);
    }

    /**
     * Picks the channels whose images need fetching again and starts one background task for each.
     * Any tasks that are still running are cancelled first, so results from an older list are
     * dropped.
     */
    private void checkThumbnail() {
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail asyncData : thumbnailAsyncs) {
                if (asyncData.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncData.cancel(true);
                }
            }
        }
        if (list != null && list.size() > 0) {
            ArrayList<ChannelItem> updateItem = new ArrayList<>();
            String currentDateString = Util.getCompareDateString(System.currentTimeMillis());
            for (ChannelItem item : list) {
                // The lottie and add tiles are placeholders with no channel page to fetch.
                if (item.getChannelId().equalsIgnoreCase("id_channel_lottie")) {
                    continue;
                }
                if (item.getChannelId().equalsIgnoreCase("id_channel_add")) {
                    continue;
                }
                // A channel with no thumbnail or no banner yet is fetched no matter when it was
                // last checked.
                if (TextUtils.isEmpty(item.getChannelThumbnail()) || TextUtils.isEmpty(item.getChannelBanner())) {
                    updateItem.add(item);
                    continue;
                }
                // Compares the day strings for now and for the last fetch time. For example, a
                // channel fetched yesterday gives a different string from today and is fetched
                // again, while one fetched earlier today is skipped.
                String destDateString = Util.getCompareDateString(item.getChannelAt());
                if (!destDateString.equalsIgnoreCase(currentDateString)) {
                    updateItem.add(item);
                    continue;
                }
            }

            if (updateItem.size() > 0) {
                // execute() uses AsyncTask's default serial executor, so these tasks fetch their
                // pages one after another, not all at once.
                thumbnailAsyncs = new getChannelThumbnail[updateItem.size()];
                for (int i = 0; i < updateItem.size(); i++) {
                    thumbnailAsyncs[i] = new getChannelThumbnail();
                    thumbnailAsyncs[i].execute(updateItem.get(i));
                }
            }
        }
    }

    /**
     * Switches to the trending view. Cached videos are only reshuffled and the view scrolled to
     * the start; the network is hit only while the cache is empty.
     */
    private void refreshTrending() {
        trendingLv.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        currentMenu = ChannelItem.CATEGORY_TRENDING;
        if (trendingList != null && trendingList.size() > 0) {
            Collections.shuffle(trendingList);
            if (trendingAdapter != null) {
                trendingAdapter.notifyDataSetChanged();
            }
            trendingLv.scrollToPosition(0);
        } else {
            new getTrendingList().execute();
        }
    }

    /**
     * Rebuilds the shared channel list for the given menu from the database. Cut-off channels are
     * dropped, and in the love menu each item is marked as recommended or not. The love menu then
     * gets its header, add tile and ad tile, while other menus are shuffled. It ends by redrawing,
     * scrolling to the start and starting the thumbnail check.
     */
    private void refreshList(int menu) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        trendingLv.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        ArrayList<ChannelItem> channels = new ArrayList<>();

        if (menu == ChannelItem.CATEGORY_LOVE) {
            channels.addAll(db.getChannelItemByLove());
        } else {
            channels.addAll(db.getChannelItemByCategory(menu));
        }

        for (ChannelItem item : channels) {
            if (!item.isChannelCutOff()) {
                if (menu == ChannelItem.CATEGORY_LOVE) {
                    item.setRecommended(db.alreadyRecommendChannel(item));
                }
                list.add(item);
            }
        }
        //recommend item 처리
        if (menu == ChannelItem.CATEGORY_LOVE) {
            // Taken before the add tile is appended, so empty here means the user has no saved
            // channels.
            boolean isEmpty = list.size() < 1;
            if (editButton != null) {
                editButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            if (adapter != null) {
                adapter.setRecommendMode(true);
                // With nothing left to edit, edit mode is turned off so the normal header comes
                // back.
                if (isEmpty) {
                    adapter.setEditMode(false);
                }
                if (!adapter.isEditMode()) {
                    mainTopLayout.setVisibility(View.VISIBLE);
                    editTopLayout.setVisibility(View.GONE);
                    // Placeholder tile whose id the click listener routes to the search screen
                    // instead of the player.
                    ChannelItem addItem = new ChannelItem();
                    addItem.setChannelId("id_channel_add");
                    addItem.setChannelTitle(r.s(R.string.guide_add_channel));
                    list.add(addItem);
                } else {
                    mainTopLayout.setVisibility(View.GONE);
                    editTopLayout.setVisibility(View.VISIBLE);
                }

                /*
                 * ADOP - 베너 광고 아이템 리스트 추가
                 * */
                adInfoItems = app.getAdInfoItems();

                // The ad tile appears only when there are no favourites, an ad list exists and the
                // stored setting allows it. With three ad entries, nextInt(3) picks index 0, 1 or
                // 2 with equal chance.
                if (isEmpty && adInfoItems != null && adInfoItems.size() > 0 && sp.isShowBannerAd()) {
                    Random random = new Random();
                    int showAdIndex = random.nextInt(adInfoItems.size());
                    showAdInfoItem = adInfoItems.get(showAdIndex);

                    if (adapter != null) {
                        adapter.setAdInfoItem(showAdInfoItem);
                    }

                    // Marked only by its id; the adapter draws it from showAdInfoItem, which is
                    // set just above.
                    ChannelItem bannerAd = new ChannelItem();
                    bannerAd.setChannelId("id_channel_ad");
                    list.add(bannerAd);
                }
            }
        } else {
            Collections.shuffle(list);
            if (adapter != null) {
                adapter.setRecommendMode(false);
            }
        }
        // Stored after the list is built so that the listeners and onResume refresh the same menu
        // later.
        currentMenu = menu;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.scrollToPosition(0);
        // Runs last so that it scans the finished list.
        checkThumbnail();
    }

    /**
     * Bottom menu selection. Picking the menu that is already showing is ignored. The edit button
     * is shown only for the love menu, and trending goes through refreshTrending instead of the
     * channel list.
     */
    MainBottomMenuFragment.MainBottomMenuListener mainBottomMenuListener = menu -> {
        if (currentMenu == menu) {
            return;
        }
        boolean isEdit = false;
        if (menu == ChannelItem.CATEGORY_LOVE) {
            isEdit = true;
        }
        editButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        if (menu == ChannelItem.CATEGORY_TRENDING) {
            refreshTrending();
        } else {
            refreshList(menu);
        }
    };

    /**
     * Callbacks from the parental password panel: both collapse the panel, and a confirmed
     * password also opens settings.
     */
    ParentPasswordFragment.ParentPasswordListener parentPasswordListener = new ParentPasswordFragment.ParentPasswordListener() {
        @Override
        public void onOpenSettings() {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            // Uses request code 10002, apart from the 10001 used for the search screen.
            startActivityForResult(intent, 10002);
        }

        @Override
        public void onCloseButtonClicked() {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        }
    };

    TrendingVideoAdapter.TrendingVideoAdapterListener trendingVideoAdapterListener = new TrendingVideoAdapter.TrendingVideoAdapterListener() {
        @Override
        public void OnItemClick(int pos, VideoItem item) {
            if (item == null) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
            intent.putExtra("data_video_item", item);
            startActivity(intent);
        }

        @Override
        public void OnItemLongClick(int pos, VideoItem item) {

        }
    };

    /**
     * Handles taps on channel tiles and on the edit, reorder, ad and favourite buttons. Each
     * change is written to the database and then shown by rebuilding the list through refreshList.
     */
    ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
        @Override
        public void OnItemClick(int pos, ChannelItem item) {
            if (item == null) {
                return;
            }
            // Tile taps do nothing in edit mode; only the edit buttons act there.
            if (adapter.isEditMode()) {
                return;
            }
            if (item.getChannelId().equalsIgnoreCase("id_channel_add")) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(intent, 10001);
                return;
            }

            if (item.getChannelId().equalsIgnoreCase("id_channel_ad")) {
                // Records the time just as the ad close button does, then opens the advertised app
                // or its store page, then rebuilds the love list.
                sp.setBannerAdCloseAt(System.currentTimeMillis());
                launchApp(showAdInfoItem.getPackageName());
                refreshList(ChannelItem.CATEGORY_LOVE);
                return;
            }

            if (item.getChannelId().equalsIgnoreCase("id_channel_lottie")) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
            intent.putExtra("data_channel_item", item);
            startActivity(intent);
        }

        @Override
        public void OnItemLongClick(int pos, ChannelItem item) {

        }

        @Override
        public void onAddButtonClicked(int pos, ChannelItem item) {

        }

        // Asks for confirmation first. On confirm, the channel is deleted, the list is rebuilt,
        // and a toast reports whether the database delete succeeded.
        @Override
        public void onDeleteButtonClicked(int pos, ChannelItem item) {
            String message = String.format(r.s(R.string.guide_delete_channel), item.getChannelTitle());
            MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
            dialog.setMessage(message);
            dialog.setPositiveLabel(r.s(R.string.delete));
            dialog.setNegativeLabel(r.s(R.string.cancel));
            dialog.setPositiveListener((view, dlgTag) -> {
                boolean result = db.deleteChannelItem(item);
                refreshList(currentMenu);

                String resultMessage = r.s(R.string.message_channel_delete_fail);
                if (result) {
                    resultMessage = r.s(R.string.message_channel_delete_complete);
                }
                Util.showToast(MainActivity.this, resultMessage, false);
            });
            sdf(dialog);
        }

        // Moves a channel by swapping its added-at time with the next entry's. For example, times
        // 100 at pos and 200 at pos+1 become 200 and 100. Both are saved before the list is
        // rebuilt from the database.
        @Override
        public void onNextButtonClicked(int pos, ChannelItem item) {
            long currentChannelTime = item.getChannelAddedAt();
            ChannelItem nextChannel = list.get(pos + 1);
            if (nextChannel != null) {
                item.setChannelAddedAt(nextChannel.getChannelAddedAt());
                db.insertOrUpdateChannelItem(item);
                nextChannel.setChannelAddedAt(currentChannelTime);
                db.insertOrUpdateChannelItem(nextChannel);
                refreshList(currentMenu);
            }
        }

        // Mirror of onNextButtonClicked: the swap is with the entry at pos-1.
        @Override
        public void onPrevButtonClicked(int pos, ChannelItem item) {
            long currentChannelTime = item.getChannelAddedAt();
            ChannelItem prevChannel = list.get(pos - 1);
            if (prevChannel != null) {
                item.setChannelAddedAt(prevChannel.getChannelAddedAt());
                db.insertOrUpdateChannelItem(item);
                prevChannel.setChannelAddedAt(currentChannelTime);
                db.insertOrUpdateChannelItem(prevChannel);
                refreshList(currentMenu);
            }
        }

        @Override
        public void onAdCloseButtonClicked(int pos, ChannelItem item) {
            sp.setBannerAdCloseAt(System.currentTimeMillis());
            refreshList(ChannelItem.CATEGORY_LOVE);
        }

        // In the love menu this opens the recommend dialog for the channel. In any other menu it
        // adds the channel to favourites, using the current time as its added-at value, which sets
        // its place in the order the swaps above change.
        @Override
        public void onAddLoveButtonClicked(int pos, ChannelItem item) {
            if (item == null) {
                return;
            }
            if (currentMenu == ChannelItem.CATEGORY_LOVE) {
                RecommendDialog dialog = RecommendDialog.newInstance(RecommendDialog.TAG);
                dialog.setListener(new RecommendDialog.RecommendDialogListener() {
                    @Override
                    public void onRecommendChannel(int category) {
                        // push() creates a new child with a generated key under
                        // recommend_channel/KPOP_TV, so each recommendation is stored as a
                        // separate entry.
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference();
                        DatabaseReference mRef = mDatabase
                                .child("recommend_channel")
                                .child("KPOP_TV").getRef();

                        RecommendItem r_item = new RecommendItem();

                        r_item.setChannelId(item.getChannelId());
                        r_item.setTitle(item.getChannelTitle());
                        r_item.setCategory(category);
                        r_item.setAt(System.currentTimeMillis());

                        mRef.push()
                                .setValue(r_item.getData());
                        // The same item is also saved locally; refreshList marks channels as
                        // recommended through db.alreadyRecommendChannel.
                        db.insertOrUpdateRecommendItem(r_item);
                    }

                    @Override
                    public void onCancelRecommend() {
                        // Redraws the list so the tile's favourite button returns to how it looked
                        // before the dialog.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                sdf(dialog);

                dialog.setItem(item);
            } else {
                item.setChannelAdded(true);
                item.setChannelAddedAt(System.currentTimeMillis());
                db.insertOrUpdateChannelItem(item);
            }
        }
    };

    /**
     * Binds the views and wires their listeners. It attaches the password and bottom menu
     * fragments, builds both horizontal lists over the shared collections, and sets up the exit
     * overlay. It finishes by loading trending, the default menu.
     */
    private void initView() {
        mainTopLayout = fv(R.id.layout_top_main);

        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            startActivityForResult(intent, 10001);
        });

        lockButton = fv(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.expand(true);
            }
        });

        editButton = fv(R.id.button_edit);
        editButton.setOnClickListener(view -> {
            // Edit mode swaps the top headers and rebuilds the list, so the add and ad tiles drop
            // out while editing.
            editTopLayout.setVisibility(View.VISIBLE);
            mainTopLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            refreshList(currentMenu);
        });

        editTopLayout = fv(R.id.layout_top_edit);

        editBackButton = fv(R.id.button_edit_back);
        // The back and close buttons in the edit header both leave edit mode in the same way that
        // the back key does.
        editBackButton.setOnClickListener(view -> {
            editTopLayout.setVisibility(View.GONE);
            mainTopLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            refreshList(currentMenu);
        });

        editCloseButton = fv(R.id.button_edit_close);
        editCloseButton.setOnClickListener(view -> {
            editTopLayout.setVisibility(View.GONE);
            mainTopLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            refreshList(currentMenu);
        });


        parentPasswordExpand = fv(R.id.expand_parent_password);
        // Starts the password panel collapsed; lockButton expands it.
        parentPasswordExpand.collapse(false);
        parentPasswordExpand.setExpandLayoutListener(new ExpandLayout.ExpandLayoutListener() {
            // The close button and the fragment's visibility hint follow the panel's state, so the
            // password fragment learns whether it is on screen.
            @Override
            public void onExpanded() {
                closeExpandButton.setVisibility(View.VISIBLE);

                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(true);
                }
            }

            @Override
            public void onCollapsed() {
                closeExpandButton.setVisibility(View.GONE);

                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(false);
                }
            }
        });

        parentPasswordFragment = new ParentPasswordFragment();
        parentPasswordFragment.setListener(parentPasswordListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_parent_password, parentPasswordFragment)
                .commit();

        closeExpandButton = fv(R.id.button_close_expand_parent_password);
        closeExpandButton.setOnClickListener(view -> {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        });
        closeExpandButton.setVisibility(View.GONE);


        mainBottomMenuFragment = new MainBottomMenuFragment();
        mainBottomMenuFragment.setListener(mainBottomMenuListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_main_bottom_menu, mainBottomMenuFragment)
                .commit();

        trendingLv = fv(R.id.lv_trending);
        trendingManager = new LinearLayoutManager(this);
        trendingManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingLv.setLayoutManager(trendingManager);
        trendingList = new ArrayList<>();
        trendingAdapter = new TrendingVideoAdapter(this, R.layout.item_video_trending, trendingList, trendingVideoAdapterListener);
        trendingLv.setAdapter(trendingAdapter);

        lv = fv(R.id.lv);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        adapter = new ChannelAdapter(this, R.layout.item_channel, list, channelAdapterListener);
        lv.setAdapter(adapter);


        exitLayout = fv(R.id.layout_exit);
        // Tapping the overlay background or the cancel button only hides it.
        exitLayout.setOnClickListener(view -> exitLayout.setVisibility(View.GONE));

        exitCancelButton = fv(R.id.button_exit_cancel);
        exitCancelButton.setOnClickListener(view -> exitLayout.setVisibility(View.GONE));

        exitButton = fv(R.id.button_exit_ok);
        // Calls the base back handling directly, skipping this class's override, which would only
        // toggle the overlay again.
        exitButton.setOnClickListener(view -> MainActivity.super.onBackPressed());


        refreshTrending();
    }

    /**
     * Puts a banner ad inside the exit overlay, then loads the interstitial; fullAdShow limits the
     * interstitial to one display.
     */
    private void initAd() {
        BidmadBannerAd bidmadBannerAd = new BidmadBannerAd(this, r.s(R.string.adop_banner_exit));
        bidmadBannerAd.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd(String s) {

            }

            @Override
            public void onFailedAd() {

            }

            @Override
            public void onClickAd() {

            }
        });

        bidmadBannerAd.load();
        ConstraintLayout layout_adop_exit = fv(R.id.layout_adop_exit);
        layout_adop_exit.addView(bidmadBannerAd.getView());

        // 전면광고
        interstitialAd = new BidmadInterstitialAd(this, r.s(R.string.adop_interstitial));
        interstitialAd.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onLoadAd() {
                // 전면 광고가 정상 적으로 load 되었을 경우
                if (fullAdShow) {
                    fullAdShow = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onCloseAd() {
                // 전면 광고가 닫혔을 경우

            }

            @Override
            public void onShowAd() {
                // 전면 광고가 정상 적으로 노출 되었을 경우

            }

            @Override
            public void onFailedAd() {
                // 전면 광고 load에 실패한 경우

            }
        });
        interstitialAd.load();
    }

    /**
     * A repeat count of 10000 keeps the animation running until endLoading cancels it.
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
     * Each step is guarded, so calling it when nothing is loading does nothing.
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
     * Fetches the trending playlist page in the background and turns its embedded initial data
     * into VideoItems for the trending list.
     */
    class getTrendingList extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        @Override
        protected void onPreExecute() {
            if (trendingList == null) {
                trendingList = new ArrayList<VideoItem>();
            }
            // The loader appears only on a cold start; a refetch over videos already shown happens
            // without it.
            if (trendingList.size() <= 0) {
                startLoading();
            }
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... params) {
            ArrayList<VideoItem> list = new ArrayList<>();
            Document document = null;
            try {
                document = Jsoup.connect(Common.VIDEO_SITE_ORIGIN + "/playlist?list=PLPu6sDJpfomWp9kb3AkuL_hkiv0pkNnNC").get();
                if (document == null) {
                    return null;
                }
                Elements scripts = document.select("script");
                // Page scripts are scanned until one holds the initial data in either of two
                // forms. The first script that gives at least one video ends the scan.
                for (Element element : scripts) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") < 0 && script.indexOf("window[\"ytInitialData\"]") < 0) {
                        continue;
                    }

                    String initialData = null;
                    // For the window form, the JSON runs from the first '{' up to the player
                    // response marker. For the var form it runs to the end of the script.
                    // element.toString() includes the tags, so "var ytInitialData =
                    // {...};</script>" becomes "{...};</script>" at this point.
                    if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        initialData = script.substring(script.indexOf("{"),
                                script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        debug_message_init = "window ytInitialData";
                    } else {
                        initialData = script.substring(script.indexOf("{"));
                        debug_message_init = "var ytInitialData";
                    }


                    if (!TextUtils.isEmpty(initialData)) {
                        initialData = initialData.trim();
                        // Cutting at the last ';' removes the trailing statement end and closing
                        // tag; in the example above, "{...};</script>" becomes "{...}". A script
                        // with no ';' makes substring throw, and the outer catch then returns the
                        // list built so far.
                        initialData = initialData.substring(0, initialData.lastIndexOf(";"));
                        if (TextUtils.isEmpty(initialData)) {
                            continue;
                        }

                        try {
                            JSONObject object = new JSONObject(initialData);
                            // Walks a fixed path of first tabs and sections down to the playlist's
                            // video entries; any missing key throws and is caught below.
                            JSONArray videos = object.getJSONObject("contents")
                                    .getJSONObject("twoColumnBrowseResultsRenderer")
                                    .getJSONArray("tabs").getJSONObject(0)
                                    .getJSONObject("tabRenderer")
                                    .getJSONObject("content")
                                    .getJSONObject("sectionListRenderer")
                                    .getJSONArray("contents").getJSONObject(0)
                                    .getJSONObject("itemSectionRenderer")
                                    .getJSONArray("contents").getJSONObject(0)
                                    .getJSONObject("playlistVideoListRenderer")
                                    .getJSONArray("contents");

                            for (int i = 0; i < videos.length(); i++) {
                                // An entry that lacks a key is skipped on its own, without ending
                                // the loop.
                                try {
                                    String id = "", title = "", thumbnail = "";
                                    JSONObject content = videos.getJSONObject(i).getJSONObject("playlistVideoRenderer");
                                    id = content.getString("videoId");
                                    // The title comes either from simpleText or from the first
                                    // text run.
                                    if (content.getJSONObject("title").has("simpleText")) {
                                        title = content.getJSONObject("title").getString("simpleText");
                                    } else if (content.getJSONObject("title").has("runs")) {
                                        title = content.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }
                                    // Tablets ask for the larger maxres image; other devices ask
                                    // for the sd size.
                                    if (Util.isTablet(MainActivity.this)) {
                                        thumbnail = String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", id);
                                    } else {
                                        thumbnail = String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", id);
                                    }
                                    if (TextUtils.isEmpty(thumbnail)) {
                                        if (content.has("thumbnail")) {
                                            JSONArray thumbnails = content.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                            if (thumbnails != null) {
                                                int thumbnailsSize = thumbnails.length();
                                                if (thumbnailsSize > 0) {
                                                    thumbnail = thumbnails.getJSONObject(thumbnailsSize - 1).getString("url");
                                                }
                                            }
                                        }
                                    }
                                    // Entries titled as private videos, and entries with no id,
                                    // are left out of the list.
                                    if (title.equalsIgnoreCase("[비공개 동영상]") || TextUtils.isEmpty(id)) {
                                        continue;
                                    }
                                    VideoItem item = new VideoItem();
                                    item.setVideoId(id);
                                    if (TextUtils.isEmpty(thumbnail)) {
                                        item.setThumbnail(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", id));
                                    } else {
                                        item.setThumbnail(thumbnail);
                                    }
                                    item.setTitle(title);
                                    list.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            return list;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Replaces the trending list's contents in place and redraws it. In debug builds it first
         * shows a toast naming which initial data form was parsed last.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(debug_message_init) && LogUtil.DEBUG_MODE) {
                Util.showToast(MainActivity.this, debug_message_init, true);
            }

            if (trendingList == null) {
                trendingList = new ArrayList<>();
            }
            trendingList.clear();
            trendingList.addAll(result);
            if (trendingAdapter != null) {
                trendingAdapter.notifyDataSetChanged();
            }
            endLoading();
        }
    }

    /**
     * Written by the background code of both tasks and read only for the debug toast in
     * getTrendingList.onPostExecute.
     */
    String debug_message_init = "";

    /**
     * Fetches one channel's page in the background to refresh its avatar and banner and save them.
     * The task returns the item only when an image changed, so that onPostExecute redraws just
     * that tile.
     */
    class getChannelThumbnail extends AsyncTask<ChannelItem, Void, ChannelItem> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ChannelItem doInBackground(ChannelItem... items) {
            ChannelItem item = items[0];
            if (item == null) {
                return null;
            }
            // The page URL depends on the channel type. User ids use /user/<id>, playlist channels
            // use their stored kind path, and all others use /channel/<id>, each followed by
            // /videos and the list parameters. For example, a channel id X gives origin +
            // "/channel/X/videos?view=0&flow=list". A playlist channel with no kind leaves the
            // bare origin.
            String origin = Common.VIDEO_SITE_ORIGIN;
            int itemType = item.getChannelType();
            String url = origin;
            String param = "?view=0&flow=list";
            String id = item.getChannelId();
            if (itemType == ChannelItem.TYPE_USER_ID) {
                url = origin + "/user/" + id + "/videos" + param;
            } else if (itemType == ChannelItem.TYPE_PLAYLIST_ID) {
                String kind = item.getChannelKind();
                if (!TextUtils.isEmpty(kind)) {
                    url = origin + kind + "/videos" + param;
                }
            } else {
                url = origin + "/channel/" + id + "/videos" + param;
            }
            boolean isUpdated = false;
            Document document = null;
            try {
                document = Jsoup.connect(url).get();
                if (document == null) {
                    return null;
                }

                Elements scripts = document.select("script");
                String backgroundImage = "";
                String userProfileImage = "";
                for (Element element : scripts) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") < 0 && script.indexOf("window[\"ytInitialData\"]") < 0) {
                        continue;
                    }

                    String initialData = null;
                    if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        initialData = script.substring(script.indexOf("{"),
                                script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        debug_message_init = "window ytInitialData";
                    } else {
                        initialData = script.substring(script.indexOf("{"));
                        debug_message_init = "var ytInitialData";
                    }

                    if (!TextUtils.isEmpty(initialData)) {
                        initialData = initialData.trim();
                        initialData = initialData.substring(0, initialData.lastIndexOf(";"));
                        if (TextUtils.isEmpty(initialData)) {
                            continue;
                        }

                        // 채널 헤더의 배너와 프로필 이미지 중 가장 큰 것을 사용
                        JSONObject object = new JSONObject(initialData);
                        JSONArray temp = null;
                        JSONObject obj = null;
                        // A header without c4TabbedHeaderRenderer throws here, and the catch at
                        // the end returns null for the channel.
                        if (object.getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer").has("mobileBanner")) {
                            temp = object.getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer").getJSONObject("mobileBanner").getJSONArray("thumbnails");
                            if (temp != null && temp.length() > 0) {
                                obj = temp.getJSONObject(temp.length() - 1);
                                if (obj != null && obj.has("url")) {
                                    String url2 = obj.getString("url");
                                    if (!TextUtils.isEmpty(url2)) {
                                        if (url2.indexOf("https:") < 0) {
                                            backgroundImage = "https:" + url2;
                                        } else {
                                            backgroundImage = url2;
                                        }
                                    }
                                }

                            }
                        }
                        if (object.getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer").has("avatar")) {
                            temp = object.getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer").getJSONObject("avatar").getJSONArray("thumbnails");
                            if (temp != null && temp.length() > 0) {
                                obj = temp.getJSONObject(temp.length() - 1);
                                if (obj != null && obj.has("url")) {
                                    String url2 = obj.getString("url");
                                    if (!TextUtils.isEmpty(url2)) {
                                        if (url2.indexOf("https:") < 0) {
                                            userProfileImage = "https:" + url2;
                                        } else {
                                            userProfileImage = url2;
                                        }
                                    }
                                }
                            }

                        }

                        // Each image is stored only when non-empty, and it marks the item updated
                        // only when it differs from the stored value.
                        if (!TextUtils.isEmpty(userProfileImage)) {
                            if (TextUtils.isEmpty(item.getChannelThumbnail())) {
                                item.setChannelThumbnail(userProfileImage);
                                isUpdated = true;
                            } else {
                                if (!item.getChannelThumbnail().equalsIgnoreCase(userProfileImage)) {
                                    item.setChannelThumbnail(userProfileImage);
                                    isUpdated = true;
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(backgroundImage)) {
                            if (TextUtils.isEmpty(item.getChannelBanner())) {
                                item.setChannelBanner(backgroundImage);
                                isUpdated = true;
                            } else {
                                if (!item.getChannelBanner().equalsIgnoreCase(backgroundImage)) {
                                    item.setChannelBanner(backgroundImage);
                                    isUpdated = true;
                                }
                            }
                        }

                        // The fetch time is saved even when nothing changed. This moves channelAt
                        // to today, so checkThumbnail skips the channel until the date changes.
                        item.setChannelAt(System.currentTimeMillis());
                        db.insertOrUpdateChannelItem(item);
                        if (isUpdated) {
                            return item;
                        }
                        return null;
                    }

                }

                // ytInitialData 스크립트가 없으면 페이지 마크업에서 추출
                Element element = document.selectFirst("div[id=content]");
                if (element == null) {
                    return null;
                }

                String style = element.select("style").first().toString();
                backgroundImage = "";
                if (!TextUtils.isEmpty(style)) {
                    if (style.indexOf("url(") > 0 && style.indexOf(");") > 0) {
                        String styleUrl = style.substring(style.indexOf("url(") + 4, style.indexOf(");"));
                        if (!TextUtils.isEmpty(styleUrl)) {
                            backgroundImage = "https:" + styleUrl;
                        }
                    }
                }
                userProfileImage = element.select("img[class=channel-header-profile-image]").first().attr("src");

                if (!item.getChannelThumbnail().equalsIgnoreCase(userProfileImage)) {
                    item.setChannelThumbnail(userProfileImage);
                    isUpdated = true;
                }
                if (!TextUtils.isEmpty(backgroundImage) && !item.getChannelBanner().equalsIgnoreCase(backgroundImage)) {
                    item.setChannelBanner(backgroundImage);
                    isUpdated = true;
                }

                item.setChannelAt(System.currentTimeMillis());
                db.insertOrUpdateChannelItem(item);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (isUpdated) {
                return item;
            }

            return null;
        }

        /**
         * A null result covers both failure and no change, and both are logged as fail. On success
         * the matching tile is found by channel id, not by position, because the list may have
         * been rebuilt since the task started. Its images are copied over and only that position
         * is redrawn.
         */
        @Override
        protected void onPostExecute(ChannelItem objects) {
            super.onPostExecute(objects);
            if (objects == null) {
                LogUtil.log("THUMBNAIL_UPDATE :: fail");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChannelId().equalsIgnoreCase(objects.getChannelId())) {
                    list.get(i).setChannelBanner(objects.getChannelBanner());
                    list.get(i).setChannelThumbnail(objects.getChannelThumbnail());
                    LogUtil.log("THUMBNAIL_UPDATE :: " + objects.getChannelBanner());
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Answers whether any launcher activity belongs to a package whose name starts with appName.
     * The test is a prefix match, so "a.b" also matches a package named "a.bc".
     */
    private boolean getPackageList(String appName) {
        boolean isInstall = false;
        PackageManager pkgMngr = getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN, null);
        it.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> mApps = pkgMngr.queryIntentActivities(it, 0);

        try {
            for (int i = 0; i < mApps.size(); i++) {
                if (mApps.get(i).activityInfo.packageName.startsWith(appName)) {
                    isInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
            isInstall = false;
        }

        return isInstall;
    }

    /**
     * Opens the app in a new task when a matching launcher entry exists, and otherwise opens its
     * store page at PLAYSTORE_URL plus the package name. getLaunchIntentForPackage can return
     * null, and that exception or any other also falls back to the store page.
     */
    private void launchApp(String packageName) {
        try {
            if (getPackageList(packageName)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(playStoreIntent);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(playStoreIntent);
        }
    }
}
