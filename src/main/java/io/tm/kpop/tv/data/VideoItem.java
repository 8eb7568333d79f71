/*
 * Maps one video history record between three forms: a row of the history_video SQLite table, an
 * Android Parcel, and a JSON object that fills four fields. Static helpers create the table and
 * query, upsert and delete rows. A query builds each item by chaining the Cursor setters, and a
 * save chains the put methods into one ContentValues. The video id is the key throughout: it is
 * unique in the table, it selects rows for update and delete, and it alone decides equals and
 * hashCode.
 */
package io.tm.kpop.tv.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoItem extends TableObject {

    /**
     * Name of the single table that every static helper below reads or writes.
     */
    public static final String TABLE_NAME = "history_video";

    public static final String ROW_ID = BaseColumns._ID;

    /**
     * Column names, one for each persisted field, shared by the schema, the Cursor setters and the
     * put methods, so a rename here changes all three together.
     */
    public static final String HISTORY_VIDEO_ID = "history_video_id";
    public static final String HISTORY_VIDEO_TITLE = "history_video_title";
    public static final String HISTORY_VIDEO_DESCRIPTION = "history_video_description";
    public static final String HISTORY_VIDEO_THUMBNAIL = "history_video_thumbnail";
    public static final String HISTORY_VIDEO_DURATION = "history_video_duration";
    public static final String HISTORY_VIDEO_DATE = "history_video_date";
    public static final String HISTORY_CHANNEL_ID = "history_channel_id";
    public static final String HISTORY_CHANNEL_TYPE = "history_channel_type";
    public static final String HISTORY_CHANNEL_CATEGORY = "history_channel_category";
    public static final String HISTORY_CHANNEL_THUMBNAIL = "history_channel_thumbnail";

    /**
     * Columns for viewing progress. They are stored as plain integers and booleans, and nothing in
     * this class derives them.
     */
    public static final String HISTORY_VIEW_COUNT = "history_view_count";
    public static final String HISTORY_VIEW_TIME = "history_view_time";
    public static final String HISTORY_VIEW_COMPLETE = "history_view_complete";
    public static final String HISTORY_START_AT = "history_start_at";
    public static final String HISTORY_LAST_AT = "history_last_at";
    public static final String HISTORY_AT = "history_at";

    /**
     * Set only from the _ID column during a query or through setId. insertOrUpdateVideoHistoryItem
     * leaves it out of its values, so a new row gets its id from autoincrement.
     */
    private long id;
    private String videoId;
    private String title;
    private String description;
    private String thumbnail;
    private long duration;
    private String date;
    private String channelId;
    private int channelType;
    private int channelCategory;
    private String channelThumbnail;

    private int viewCount;
    private long viewTime;
    /**
     * Kept as 1 or 0 in both the parcel and the table, because neither stores a boolean directly.
     */
    private boolean viewComplete = false;
    private long startAt;
    private long lastAt;

    private long historyAt;

    public VideoItem() {

    }

    /**
     * Reads the superclass part first, then each field in exactly the order writeToParcel writes
     * them. Reordering, adding or removing a field on only one side shifts every later read.
     */
    public VideoItem(Parcel in) {
        super(in);
        id = in.readLong();
        videoId = in.readString();
        title = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        duration = in.readLong();
        date = in.readString();
        channelId = in.readString();
        channelType = in.readInt();
        channelCategory = in.readInt();
        channelThumbnail = in.readString();

        viewCount = in.readInt();
        viewTime = in.readLong();
        // Any stored int other than 1 reads back as false. writeToParcel only ever writes 1 or 0.
        viewComplete = in.readInt() == 1;
        startAt = in.readLong();
        lastAt = in.readLong();

        historyAt = in.readLong();
    }

    /**
     * Fills only four fields from the JSON. Everything else keeps its default (null strings, zero
     * numbers, false), so such an item has no row id or view data until a setter supplies them.
     */
    public VideoItem(JSONObject ob) {
        videoId = Util.optString(ob, "video_id");
        title = Util.optString(ob, "title");
        thumbnail = Util.optString(ob, "thumbnail");
        date = Util.optString(ob, "duration");
    }

    /**
     * The video id column is not null and unique, so the table holds at most one row per video. A
     * plain insert of a second row with the same id fails, which is why saving tries update first.
     */
    public static void createTableVideoHistory(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " ("
                + ROW_ID + " integer primary key autoincrement, "
                + HISTORY_VIDEO_ID + " text not null unique, "
                + HISTORY_VIDEO_TITLE + " text, "
                + HISTORY_VIDEO_DESCRIPTION + " text, "
                + HISTORY_VIDEO_THUMBNAIL + " text, "
                + HISTORY_VIDEO_DURATION + " integer, "
                + HISTORY_VIDEO_DATE + " text, "
                + HISTORY_CHANNEL_ID + " text, "
                + HISTORY_CHANNEL_TYPE + " integer, "
                + HISTORY_CHANNEL_CATEGORY + " integer, "
                + HISTORY_CHANNEL_THUMBNAIL + " text, "
                + HISTORY_VIEW_COUNT + " integer, "
                + HISTORY_VIEW_TIME + " integer, "
                + HISTORY_VIEW_COMPLETE + " integer, "
                + HISTORY_START_AT + " integer, "
                + HISTORY_LAST_AT + " integer, "
                + HISTORY_AT + " integer) ");
    }

    /**
     * Limits the query to one row. The method returns null when no row matches, and also when the
     * query fails, because errors inside getVideoHistoryItems are swallowed and leave an empty
     * list.
     */
    public static VideoItem getVideoHistoryItem(SQLiteDatabase db, String videoId) {
        List<VideoItem> list = getVideoHistoryItems(db, null, HISTORY_VIDEO_ID + " = ?", new String[]{videoId}, null, null, null, "1");
        return list.size() <= 0 ? null : list.get(0);
    }

    /**
     * Passes every argument straight to SQLiteDatabase.query, where a null columns array selects
     * all columns. The method returns an empty list when nothing matches. On an exception it
     * prints the trace and returns whatever items were built before the failure.
     */
    public static List<VideoItem> getVideoHistoryItems(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<VideoItem> list = new ArrayList<>();
        try {
            Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                VideoItem item = new VideoItem();
                // Called while the cursor sits on the current row. Each setter returns the same
                // item, so the whole row is copied in one chain before the item is added.
                item.setRowId(cursor)
                        .setVideoId(cursor)
                        .setVideoTitle(cursor)
                        .setVideoDescription(cursor)
                        .setVideoThumbnail(cursor)
                        .setVideoDuration(cursor)
                        .setVideoDate(cursor)
                        .setChannelId(cursor)
                        .setChannelType(cursor)
                        .setChannelCategory(cursor)
                        .setChannelThumbnail(cursor)
                        .setViewCount(cursor)
                        .setViewTime(cursor)
                        .setViewComplete(cursor)
                        .setStartAt(cursor)
                        .setLastAt(cursor)
                        .setHistoryAt(cursor);
                list.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Upsert keyed by video id. For example, the first save of "abc" finds no row and inserts one,
     * and a later save overwrites that row's columns with the item's current values. Counts and
     * times are replaced, not added to. The method returns false only when an exception is thrown.
     */
    public static boolean insertOrUpdateVideoHistoryItem(SQLiteDatabase db, VideoItem item) {
        try {
            ContentValues values = new ContentValues();
            item.putVideoId(values)
                    .putVideoTitle(values)
                    .putVideoDescription(values)
                    .putVideoThumbnail(values)
                    .putVideoDuration(values)
                    .putVideoDate(values)
                    .putChannelId(values)
                    .putChannelType(values)
                    .putChannelCategory(values)
                    .putChannelThumbnail(values)
                    .putViewCount(values)
                    .putViewTime(values)
                    .putViewComplete(values)
                    .putStartAt(values)
                    .putLastAt(values)
                    .putHistoryAt(values);

            // update returns the number of rows changed. Because the column is unique that number
            // is 0 or 1, and 0 means this video has no row yet.
            if (db.update(TABLE_NAME, values, HISTORY_VIDEO_ID + " =? ", new String[]{item.getVideoId()}) == 0) {
                db.insert(TABLE_NAME, null, values);
            }
            // Reached after either the update or the insert branch.
            LogUtil.log("DB Insert SUCCESS !!!! " + item.getTitle());
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the row whose video id matches. Concatenating "" turns a null id into the string
     * "null", which matches only a row stored with that literal id. The method returns true even
     * when no row matched and false only on an exception.
     */
    public static boolean deleteVideoHistoryItem(SQLiteDatabase db, VideoItem item) {
        try {
            db.delete(TABLE_NAME, HISTORY_VIDEO_ID + " = ?", new String[]{item.getVideoId() + ""});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null where clause removes every row but keeps the table itself.
     */
    public static boolean deleteAllVideoHistoryItem(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field to rebuild items, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR =
            new Parcelable.Creator<VideoItem>() {
                @Override
                public VideoItem createFromParcel(Parcel source) {
                    return new VideoItem(source);
                }

                @Override
                public VideoItem[] newArray(int size) {
                    return new VideoItem[size];
                }
            };

    /**
     * Writes the superclass part first and then the fields in the order the Parcel constructor
     * reads them. Both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(id);
        out.writeString(videoId);
        out.writeString(title);
        out.writeString(description);
        out.writeString(thumbnail);
        out.writeLong(duration);
        out.writeString(date);
        out.writeString(channelId);
        out.writeInt(channelType);
        out.writeInt(channelCategory);
        out.writeString(channelThumbnail);

        out.writeInt(viewCount);
        out.writeLong(viewTime);
        out.writeInt(viewComplete ? 1 : 0);
        out.writeLong(startAt);
        out.writeLong(lastAt);

        out.writeLong(historyAt);
    }

    /**
     * Only the video id counts. An item built from JSON equals a loaded row with the same id even
     * when every other field differs, and two items with null ids are equal because
     * TextUtils.equals accepts nulls.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VideoItem && TextUtils.equals(this.videoId, ((VideoItem) obj).videoId);
    }

    /**
     * Matches equals: a null id hashes to 0, and equal ids give equal hashes, so the class behaves
     * correctly in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return videoId == null ? 0 : videoId.hashCode();
    }

    public long getId() {
        return id;
    }

    public VideoItem setId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Called first in the getVideoHistoryItems chain. Like every Cursor overload here, it returns
     * this so the reads can chain.
     */
    public VideoItem setRowId(Cursor c) {
        this.id =  l(c, ROW_ID);
        return this;
    }

    /**
     * Puts the row id under the _ID column. insertOrUpdateVideoHistoryItem does not call it, so
     * saves never overwrite a row's id.
     */
    public VideoItem putRowId(ContentValues v) {
        v.put(ROW_ID, id);
        return this;
    }

    public String getVideoId() {
        return videoId;
    }

    public VideoItem setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    /**
     * Java picks this overload over the String one by argument type. The query chain relies on
     * that when it passes the cursor.
     */
    public VideoItem setVideoId(Cursor c) {
        this.videoId = s(c, HISTORY_VIDEO_ID);
        return this;
    }

    /**
     * Like every put method, adds one key to the shared ContentValues and returns this, so
     * insertOrUpdateVideoHistoryItem can chain all of them.
     */
    public VideoItem putVideoId(ContentValues v) {
        v.put(HISTORY_VIDEO_ID, videoId);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoItem setVideoTitle(Cursor c) {
        this.title = s(c, HISTORY_VIDEO_TITLE);
        return this;
    }

    public VideoItem putVideoTitle(ContentValues v) {
        v.put(HISTORY_VIDEO_TITLE, title);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public VideoItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public VideoItem setVideoDescription(Cursor c) {
        this.description = s(c, HISTORY_VIDEO_DESCRIPTION);
        return this;
    }

    public VideoItem putVideoDescription(ContentValues v) {
        v.put(HISTORY_VIDEO_DESCRIPTION, description);
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public VideoItem setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public VideoItem setVideoThumbnail(Cursor c) {
        this.thumbnail = s(c, HISTORY_VIDEO_THUMBNAIL);
        return this;
    }

    public VideoItem putVideoThumbnail(ContentValues v) {
        v.put(HISTORY_VIDEO_THUMBNAIL, thumbnail);
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public VideoItem setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Duration is a long here and lives in an integer column, so the value round-trips without
     * conversion.
     */
    public VideoItem setVideoDuration(Cursor c) {
        this.duration = l(c, HISTORY_VIDEO_DURATION);
        return this;
    }

    public VideoItem putVideoDuration(ContentValues v) {
        v.put(HISTORY_VIDEO_DURATION, duration);
        return this;
    }

    public String getDate() { return date; }

    public VideoItem setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * The date is kept as text exactly as given, and no parsing happens in this class.
     */
    public VideoItem setVideoDate(Cursor c) {
        this.date = s(c, HISTORY_VIDEO_DATE);
        return this;
    }

    public VideoItem putVideoDate(ContentValues v) {
        v.put(HISTORY_VIDEO_DATE, date);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public VideoItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public VideoItem setChannelId(Cursor c) {
        this.channelId = s(c, HISTORY_CHANNEL_ID);
        return this;
    }

    public VideoItem putChannelId(ContentValues v) {
        v.put(HISTORY_CHANNEL_ID, channelId);
        return this;
    }

    public int getChannelType() {
        return channelType;
    }

    public VideoItem setChannelType(int channelType) {
        this.channelType = channelType;
        return this;
    }

    /**
     * Channel type and category are plain ints stored in integer columns, and no meaning is
     * attached to their values here.
     */
    public VideoItem setChannelType(Cursor c) {
        this.channelType = i(c, HISTORY_CHANNEL_TYPE);
        return this;
    }

    public VideoItem putChannelType(ContentValues v) {
        v.put(HISTORY_CHANNEL_TYPE, channelType);
        return this;
    }

    public int getChannelCategory() {
        return channelCategory;
    }

    public VideoItem setChannelCategory(int channelCategory) {
        this.channelCategory = channelCategory;
        return this;
    }

    public VideoItem setChannelCategory(Cursor c) {
        this.channelCategory = i(c, HISTORY_CHANNEL_CATEGORY);
        return this;
    }

    public VideoItem putChannelCategory(ContentValues v) {
        v.put(HISTORY_CHANNEL_CATEGORY, channelCategory);
        return this;
    }

    public String getChannelThumbnail() {
        return channelThumbnail;
    }

    public VideoItem setChannelThumbnail(String channelThumbnail) {
        this.channelThumbnail = channelThumbnail;
        return this;
    }

    public VideoItem setChannelThumbnail(Cursor c) {
        this.channelThumbnail = s(c, HISTORY_CHANNEL_THUMBNAIL);
        return this;
    }

    public VideoItem putChannelThumbnail(ContentValues v) {
        v.put(HISTORY_CHANNEL_THUMBNAIL, channelThumbnail);
        return this;
    }

    public int getViewCount() {
        return viewCount;
    }

    public VideoItem setViewCount(int viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    /**
     * The count is stored as given. Callers must raise it themselves before saving, because
     * insertOrUpdateVideoHistoryItem writes the field as is.
     */
    public VideoItem setViewCount(Cursor c) {
        this.viewCount = i(c, HISTORY_VIEW_COUNT);
        return this;
    }

    public VideoItem putViewCount(ContentValues v) {
        v.put(HISTORY_VIEW_COUNT, viewCount);
        return this;
    }

    public long getViewTime() {
        return viewTime;
    }

    public VideoItem setViewTime(long viewTime) {
        this.viewTime = viewTime;
        return this;
    }

    public VideoItem setViewTime(Cursor c) {
        this.viewTime = l(c, HISTORY_VIEW_TIME);
        return this;
    }

    public VideoItem putViewTime(ContentValues v) {
        v.put(HISTORY_VIEW_TIME, viewTime);
        return this;
    }

    public boolean isViewComplete() {
        return viewComplete;
    }

    public VideoItem setViewComplete(boolean viewComplete) {
        this.viewComplete = viewComplete;
        return this;
    }

    /**
     * Same rule as the Parcel constructor: only a stored 1 becomes true.
     */
    public VideoItem setViewComplete(Cursor c) {
        this.viewComplete = i(c, HISTORY_VIEW_COMPLETE) == 1;
        return this;
    }

    /**
     * Writes true as 1 and false as 0, so the Cursor setter above reads the value back unchanged.
     */
    public VideoItem putViewComplete(ContentValues v) {
        v.put(HISTORY_VIEW_COMPLETE, viewComplete ? 1 : 0);
        return this;
    }

    public long getStartAt() {
        return startAt;
    }

    /**
     * Nothing here fills in the current time. Start, last and history times are whatever longs
     * callers supply.
     */
    public VideoItem setStartAt(long startAt) {
        this.startAt = startAt;
        return this;
    }

    public VideoItem setStartAt(Cursor c) {
        this.startAt = l(c, HISTORY_START_AT);
        return this;
    }

    public VideoItem putStartAt(ContentValues v) {
        v.put(HISTORY_START_AT, startAt);
        return this;
    }

    public long getLastAt() {
        return lastAt;
    }

    public VideoItem setLastAt(long lastAt) {
        this.lastAt = lastAt;
        return this;
    }

    public VideoItem setLastAt(Cursor c) {
        this.lastAt = l(c, HISTORY_LAST_AT);
        return this;
    }

    public VideoItem putLastAt(ContentValues v) {
        v.put(HISTORY_LAST_AT, lastAt);
        return this;
    }

    public long getHistoryAt() {
        return historyAt;
    }

    public VideoItem setHistoryAt(long historyAt) {
        this.historyAt = historyAt;
        return this;
    }

    /**
     * Last call in the query chain. After it, the item holds every column of the row.
     */
    public VideoItem setHistoryAt(Cursor c) {
        this.historyAt = l(c, HISTORY_AT);
        return this;
    }

    /**
     * Last put in the save chain, which completes the values for every column except the row id.
     */
    public VideoItem putHistoryAt(ContentValues v) {
        v.put(HISTORY_AT, historyAt);
        return this;
    }
}
