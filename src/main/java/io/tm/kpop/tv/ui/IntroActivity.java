/*
 * Shows a looping splash animation while bringing the local channel table in line with a channel
 * list published on Firebase, then opens MainActivity. The start flag joins the two: the paths
 * through initChannelData and the background task set it when they end, and onAnimationEnd replays
 * the animation until it reads true. A new list is downloaded from Firebase Storage only when the
 * remote version differs from the saved one. It is then merged into db off the main thread by
 * initChannelList, whose onPostExecute stores the version and sets start.
 */
package io.tm.kpop.tv.ui;

import ad.helper.openbidding.BidmadCommon;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.data.ChannelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {
    String updateVersion;
    /**
     * Set true once channel data handling is over; the splash leaves only when a play ends and
     * this is already true.
     */
    boolean start = false;
    LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        BidmadCommon.initializeSdk(this);

        // The fetch starts before the first play, so a fast reply can set start in time for the
        // splash to leave after a single play.
        initChannelData();

        lottieAnimationView = fv(R.id.lottie_splash);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the data is not ready the animation is replayed, and its next end checks
                // again. Listeners are removed after leaving, so later end events no longer reach
                // this code.
                if (start) {
                    startBrowser();
                    lottieAnimationView.removeAllAnimatorListeners();
                } else {
                    lottieAnimationView.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView.playAnimation();
    }

    /**
     * finish removes the splash, so going back from MainActivity does not return to it.
     */
    private void startBrowser() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reads version_info/KPOP_TV once. If the version is empty or equals the stored one (case
     * ignored), the download is skipped and the splash may finish. When the version info, the
     * list url or the download is missing, or the read fails, the splash finishes with the
     * channels already stored; the version is not saved, so the next start tries again.
     */
    private void initChannelData() {
        // Reads the whole database root once, then takes version_info/KPOP_TV from the snapshot.
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                HashMap<String, Object> dataMap = (HashMap<String, Object>) snapshot.child("version_info").child("KPOP_TV").getValue();
                if (dataMap == null) {
                    start = true;
                    return;
                }

                updateVersion = dataMap.get("version").toString();
                if (TextUtils.isEmpty(updateVersion)) {
                    start = true;
                    return;
                }

                // The match ignores letter case, so versions that differ only in case count as
                // equal and nothing is downloaded.
                if (updateVersion.equalsIgnoreCase(sp.getChannelListVersion())) {
                    start = true;
                    return;
                }

                String listUrl = dataMap.get("list_url").toString();
                if (TextUtils.isEmpty(listUrl)) {
                    start = true;
                    return;
                }

                StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(listUrl);
                // Downloads at most 1024 × 1024 = 1,048,576 bytes; a larger file makes getBytes
                // fail, which reaches the failure listener and only sets start.
                final long ONE_MEGABYTE = 1024 * 1024;
                storageReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(bytes -> {
                    String result = null;
                    try {
                        // If decoding throws, result stays null and the task returns false at
                        // once.
                        result = new String(bytes, "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // start is not set here but in onPostExecute, so the splash keeps playing
                    // until the merge is done.
                    new initChannelList().execute(result);
                }).addOnFailureListener(e -> start = true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                start = true;
            }
        });
    }

    /**
     * 서버에서 받은 채널리스트 데이터를 기반으로 앱 실행에 필요한 초기 채널데이터 생성
     */
    class initChannelList extends AsyncTask<String, Void, Boolean> {
        /**
         * Returns false on null input or any exception, and true once every entry is processed.
         * Each JSON entry is matched by case-insensitive channel id against a snapshot of the
         * stored channels. A match takes the new category and title, keeps its own thumbnail and
         * banner unless they are empty, is saved, and leaves the snapshot. An unmatched entry is
         * saved as a new item. Afterwards the snapshot holds only stored channels absent from the
         * new list.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            String result = strings[0];
            if (result == null) return false;

            try {
                JSONArray jsonArray = new JSONArray(result);
                ArrayList<ChannelItem> tempList = new ArrayList<>();
                tempList.addAll(db.getChannelList());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject == null) continue;

                    ChannelItem newItem = new ChannelItem(jsonObject);
                    boolean existChannelData = false;
                    for (int j = 0; j < tempList.size(); j++) {
                        ChannelItem originalItem = tempList.get(j);
                        if (originalItem.getChannelId().equalsIgnoreCase(newItem.getChannelId())) {
                            originalItem.setChannelCategory(newItem.getChannelCategory());
                            originalItem.setChannelTitle(newItem.getChannelTitle());

                            if (TextUtils.isEmpty(originalItem.getChannelThumbnail()))
                                originalItem.setChannelThumbnail(newItem.getChannelThumbnail());

                            if (TextUtils.isEmpty(originalItem.getChannelBanner()))
                                originalItem.setChannelBanner(newItem.getChannelBanner());

                            db.insertOrUpdateChannelItem(originalItem);
                            // Removing the match marks it as handled and shortens later searches;
                            // the break right after keeps the index loop from reading past the
                            // removed slot.
                            tempList.remove(j);
                            existChannelData = true;
                            break;
                        }
                    }

                    if (!existChannelData) db.insertOrUpdateChannelItem(newItem);
                }

                //기존 채널 데이터가 신규 채널데이터에 없는 경우 모두 삭제 (단, 내 즐겨찾기에 등록된 채널은 카테고리를 '내 즐겨찾기'로 저장
                for (int i = 0; i < tempList.size(); i++) {
                    // Leftovers are deleted, except added channels, which are kept under category 5.
                    if (tempList.get(i).isChannelAdded()) {
                        tempList.get(i).setChannelCategory(ChannelItem.CATEGORY_LOVE);
                        db.insertOrUpdateChannelItem(tempList.get(i));
                    } else {
                        db.deleteChannelItem(tempList.get(i));
                    }
                }
            } catch (Exception e) {
                // Writes made before the exception stay in db, so a failure can leave the merge
                // partly applied.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Stores updateVersion and the result flag before setting start, so both are saved
            // before the splash can open MainActivity.
            sp.setChannelListVersion(updateVersion);
            sp.setInitChannelList(aBoolean);
            sp.setAddChannelList("add_channel_spanish");
            start = true;
        }
    }
}
