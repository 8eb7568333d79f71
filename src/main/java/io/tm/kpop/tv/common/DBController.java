/*
 * Opens a SQLite file through SQLiteOpenHelper and hands every read or write to a static method on
 * a data class, passing it a readable or writable database. The helper opens the file lazily on
 * the first such call, and if the file does not yet exist it runs onCreate then. Each method
 * returns whatever the data class returns.
 */
package io.tm.kpop.tv.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.data.HistoryItem;
import io.tm.kpop.tv.data.MainURLItem;
import io.tm.kpop.tv.data.RecommendItem;
import io.tm.kpop.tv.data.VideoItem;

import java.util.List;

/**
 * The app's SQLite database: the five tables of the data classes, read and written through their
 * own static methods.
 */
public class DBController extends SQLiteOpenHelper {

    private static final String DB_NAME = "kpop_tv.db";
    /**
     * onCreate runs only for a new file; an existing file at a lower version goes to onUpgrade
     * instead.
     */
    private static final int DB_VERSION = 1;

    public DBController(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All five tables are created in one pass, which SQLiteOpenHelper runs inside a single
        // transaction.
        ChannelItem.createTableChannel(db);
        HistoryItem.createTableHistory(db);
        VideoItem.createTableVideoHistory(db);
        MainURLItem.createTableMainUrlItems(db);
        RecommendItem.createTableRecommend(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ChannelItem> getChannelList() {
        // getReadableDatabase normally returns the same writable connection the helper already
        // holds, so reads see earlier writes.
        return ChannelItem.getChannelItems(getReadableDatabase(), null, null, null, null, null, null, null);
    }

    public ChannelItem getChannelItem(String channelId) {
        return ChannelItem.getChannelItem(getReadableDatabase(), channelId);
    }

    public List<ChannelItem> getChannelItemByCategory(int category) {
        return ChannelItem.getChannelItemsByCategory(getReadableDatabase(), category);
    }

    public List<ChannelItem> getChannelItemByLove() {
        return ChannelItem.getChannelItemsByLove(getReadableDatabase());
    }

    public boolean insertOrUpdateChannelItem(ChannelItem item) {
        return ChannelItem.insertOrUpdateChannelItem(getWritableDatabase(), item);
    }

    public boolean deleteChannelItem(ChannelItem item) {
        return ChannelItem.deleteChannelItem(getWritableDatabase(), item);
    }

    public boolean alreadyRecommendChannel(ChannelItem item) {
        // Looks up by channel id alone, so any stored recommendation row for that id counts,
        // whatever its other fields hold.
        return RecommendItem.getRecommendItem(getReadableDatabase(), item.getChannelId()) != null;
    }

    public boolean insertOrUpdateRecommendItem(RecommendItem item) {
        return RecommendItem.insertOrUpdateRecommendItem(getWritableDatabase(), item);
    }

    public VideoItem getVideoHistoryItem(String videoId) {
        return VideoItem.getVideoHistoryItem(getReadableDatabase(), videoId);
    }

    /** Watched videos, the latest first. */
    public List<VideoItem> getVideoHistoryList() {
        return VideoItem.getVideoHistoryItems(getReadableDatabase(), null, null, null, null, null, VideoItem.HISTORY_AT + " DESC", null);
    }

    public boolean insertOrUpdateVideoHistoryItem(VideoItem item) {
        return VideoItem.insertOrUpdateVideoHistoryItem(getWritableDatabase(), item);
    }

    public boolean deleteAllVideoHistoryItem() {
        return VideoItem.deleteAllVideoHistoryItem(getWritableDatabase());
    }

    public HistoryItem getHistoryItem(String historyId) {
        return HistoryItem.getHistoryItem(getReadableDatabase(), historyId);
    }

    public boolean insertOrUpdateHistoryItem(HistoryItem item) {
        return HistoryItem.insertOrUpdateHistoryItem(getWritableDatabase(), item);
    }

    public boolean insertOrUpdateMainUrlItem(MainURLItem item) {
        return MainURLItem.insertOrUpdateMainUrlItem(getWritableDatabase(), item);
    }
}
