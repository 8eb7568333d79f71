/*
 * Represents a video channel as a row of a local SQLite table, as a Parcelable, and as an object
 * built from JSON. Static methods create the table, turn query rows into items, upsert by channel
 * id and delete rows. Reads chain one Cursor setter per column and writes chain one ContentValues
 * putter per column, so a new column needs a schema entry, both chains and both Parcel methods.
 * The recommended flag lives only in memory and in parcels. Equality and hashing use only the
 * channel id, which the schema also keeps unique.
 */
package io.tm.kpop.tv.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelItem extends TableObject {

    /* TABLE */
    public static final String TABLE_NAME = "channel";

    /**
     * Several of these names are also the keys the JSON constructor reads, so renaming one changes
     * both the table schema and the expected JSON.
     */
    public static final String ROW_ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String CHANNEL_CATEGORY = "channel_category";
    public static final String CHANNEL_TITLE = "channel_title";
    public static final String CHANNEL_SUBSCRIBERS = "channel_subscribers";
    public static final String CHANNEL_DESCRIPTION = "channel_description";
    public static final String CHANNEL_THUMBNAIL = "channel_thumbnail";
    public static final String CHANNEL_BANNER = "channel_banner";
    public static final String CHANNEL_VIDEO_COUNT = "channel_video_count";
    public static final String CHANNEL_COUNTRY = "channel_country";
    public static final String CHANNEL_CUTOFF = "channel_cutoff";
    public static final String CHANNEL_ADDED = "channel_added";
    public static final String CHANNEL_KIND = "channel_kind";
    public static final String CHANNEL_AT = "channel_at";
    public static final String CHANNEL_AT_ADDED = "channel_added_at";
    public static final String CHANNEL_VALUE = "channel_value";
    public static final String CHANNEL_INDEX = "channel_index";
    public static final String CHANNEL_ETAG = "channel_etag";

    /**
     * Values for the type column; new objects, and JSON without a readable type, fall back to
     * TYPE_CHANNEL_ID.
     */
    public static final int TYPE_CHANNEL_ID = 1;
    public static final int TYPE_USER_ID = 2;
    public static final int TYPE_PLAYLIST_ID = 3;

    /**
     * Values for the category column, matched by getChannelItemsByCategory; the field default of
     * -1 lies outside this 0 to 5 range and means no category was set.
     */
    public static final int CATEGORY_TRENDING = 0;
    public static final int CATEGORY_GIRLS = 1;
    public static final int CATEGORY_BOYS = 2;
    public static final int CATEGORY_DANCE = 3;
    public static final int CATEGORY_ETC = 4;
    public static final int CATEGORY_LOVE = 5;

    private long id;
    private String channelId;
    private int type = TYPE_CHANNEL_ID;
    private int category = -1;
    private String title;
    private String subscribers;
    private String description;
    private String thumbnail;
    private String banner;
    private int videoCount;
    private String country;
    /**
     * cutOff and added are booleans here but are stored and parcelled as 1 or 0.
     */
    private boolean cutOff = false;
    private boolean added = false;
    private String kind;
    private long channelAt;
    private long addedAt;
    private String value;
    private int index;
    private String etag;
    /**
     * Has no table column and no ContentValues putter, so saving and reloading an item resets it
     * to false; only parcels carry it.
     */
    private boolean recommended = false;

    public ChannelItem() {
        super();
    }

    /**
     * Fields not read here keep their defaults: cutOff and added false, id, timestamps and index
     * zero, value and etag null. getInt throws when a key is missing or not numeric, and each
     * catch restores the same default as a new object, e.g. a missing channel_category leaves
     * category at -1.
     */
    public ChannelItem(JSONObject c) {
        channelId = Util.optString(c, CHANNEL_ID);
        kind = Util.optString(c, CHANNEL_KIND);
        try {
            type = c.getInt(CHANNEL_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            type = TYPE_CHANNEL_ID;
        }
        try {
            category = c.getInt(CHANNEL_CATEGORY);
        } catch (Exception e) {
            e.printStackTrace();
            category = -1;
        }
        title = Util.optString(c, CHANNEL_TITLE);
        subscribers = Util.optString(c, CHANNEL_SUBSCRIBERS);
        description = Util.optString(c, CHANNEL_DESCRIPTION);
        thumbnail = Util.optString(c, CHANNEL_THUMBNAIL);
        banner = Util.optString(c, CHANNEL_BANNER);
        try {
            videoCount = c.getInt(CHANNEL_VIDEO_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
            videoCount = 0;
        }
        country = Util.optString(c, CHANNEL_COUNTRY);
    }

    /**
     * channel_id is not null and unique, which lets insertOrUpdateChannelItem match rows by it.
     * Boolean fields use integer columns holding 1 or 0, and timestamps use integer columns for
     * the long values.
     */
    public static void createTableChannel(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table " + TABLE_NAME + " (");
        sb.append(ROW_ID + " integer primary key autoincrement, ");
        sb.append(CHANNEL_ID + " text not null unique, ");
        sb.append(CHANNEL_TYPE + " integer, ");
        sb.append(CHANNEL_CATEGORY + " integer, ");
        sb.append(CHANNEL_TITLE + " text, ");
        sb.append(CHANNEL_SUBSCRIBERS + " text, ");
        sb.append(CHANNEL_DESCRIPTION + " text, ");
        sb.append(CHANNEL_THUMBNAIL + " text, ");
        sb.append(CHANNEL_BANNER + " text, ");
        sb.append(CHANNEL_VIDEO_COUNT + " integer, ");
        sb.append(CHANNEL_COUNTRY + " text, ");
        sb.append(CHANNEL_CUTOFF + " integer, ");
        sb.append(CHANNEL_ADDED + " integer, ");
        sb.append(CHANNEL_KIND + " text, ");
        sb.append(CHANNEL_AT + " integer, ");
        sb.append(CHANNEL_AT_ADDED + " integer, ");
        sb.append(CHANNEL_VALUE + " text, ");
        sb.append(CHANNEL_INDEX + " integer, ");
        sb.append(CHANNEL_ETAG + " text) ");
        db.execSQL(sb.toString());
    }

    /**
     * The query is limited to one row; null is returned when no row matches.
     */
    public static ChannelItem getChannelItem(SQLiteDatabase db, String channelId) {
        List<ChannelItem> list = getChannelItems(db, null, CHANNEL_ID + " = ?", new String[] {channelId}, null, null, null, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The category goes in as text, e.g. CATEGORY_DANCE becomes "3"; the integer column's affinity
     * converts it so it compares with the stored number. The country must match exactly.
     */
    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, int category, String country) {
        return getChannelItems(db, null, CHANNEL_CATEGORY + " = ? AND " + CHANNEL_COUNTRY + " = ?", new String[] {"" + category, country}, null, null, null, null);
    }
    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, int category) {
        return getChannelItems(db, null, CHANNEL_CATEGORY + " = ?", new String[] {"" + category}, null, null, null, null);
    }

    /**
     * Returns channels whose added column is 1, newest channel_added_at first.
     */
    public static List<ChannelItem> getChannelItemsByLove(SQLiteDatabase db) {
        return getChannelItems(db, null, CHANNEL_ADDED + " = ?", new String[] {"1"}, null, null, CHANNEL_AT_ADDED + " DESC", null);
    }

    /**
     * Any exception is printed, and the list built up to that point is returned, which may be
     * empty. All callers shown pass null columns, selecting whole rows for the setter chain.
     */
    public static List<ChannelItem> getChannelItems(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<ChannelItem> list = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            c.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            while (!c.isAfterLast()) {
                ChannelItem item = new ChannelItem()
                        .setRowId(c)
                        .setChannelId(c)
                        .setChannelType(c)
                        .setChannelCategory(c)
                        .setChannelTitle(c)
                        .setChannelSubscribers(c)
                        .setChannelDescription(c)
                        .setChannelThumbnail(c)
                        .setChannelBanner(c)
                        .setChannelVideoCount(c)
                        .setChannelCountry(c)
                        .setChannelCutOff(c)
                        .setChannelAdded(c)
                        .setChannelKind(c)
                        .setChannelAt(c)
                        .setChannelAddedAt(c)
                        .setChannelValue(c)
                        .setChannelIndex(c)
                        .setChannelEtag(c);
                list.add(item);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The row id is not put, so an update keeps the existing _id and an insert gets a fresh
     * autoincrement value. Example: an item whose channel id is already stored updates one row and
     * skips the insert, while an unseen id updates none and is inserted. The recommended flag is
     * not saved. Returns false only when an exception is thrown.
     */
    public static boolean insertOrUpdateChannelItem(SQLiteDatabase db, ChannelItem item) {
        try {
            ContentValues cv = new ContentValues();
            item.putChannelId(cv)
                    .putChannelType(cv)
                    .putChannelCategory(cv)
                    .putChannelTitle(cv)
                    .putChannelSubscribers(cv)
                    .putChannelDescription(cv)
                    .putChannelThumbnail(cv)
                    .putChannelBanner(cv)
                    .putChannelVideoCount(cv)
                    .putChannelCountry(cv)
                    .putChannelCutOff(cv)
                    .putChannelAdded(cv)
                    .putChannelKind(cv)
                    .putChannelAt(cv)
                    .putChannelAddedAt(cv)
                    .putChannelValue(cv)
                    .putChannelIndex(cv)
                    .putChannelEtag(cv);
            // Update the existing row first; insert only if none matched
            int nUpdated = db.update(TABLE_NAME, cv, CHANNEL_ID + " =? ", new String[] {item.getChannelId()});
            if (nUpdated == 0) {
                db.insert(TABLE_NAME, null, cv);
            }
            // The same success message is logged whether the row was updated or inserted.
            LogUtil.log("DB Insert SUCCESS !!!! " + item.getChannelTitle());
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getChannelTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    /**
     * Matches by channel id alone, so the passed item's other field values play no part.
     */
    public static boolean deleteChannelItem(SQLiteDatabase db, ChannelItem item) {
        try {
            db.delete(TABLE_NAME, CHANNEL_ID + " = ?", new String[] {item.getChannelId()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null where clause removes every row while the table itself remains.
     */
    public static boolean deleteAllChannelItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, after the superclass's data;
     * booleans come back from 1 or 0. Unlike a saved row, the parcel also carries the row id and
     * the recommended flag.
     */
    public ChannelItem(Parcel source) {
        super(source);
        this.id = source.readLong();
        this.channelId = source.readString();
        this.type = source.readInt();
        this.category = source.readInt();
        this.title = source.readString();
        this.subscribers = source.readString();
        this.description = source.readString();
        this.thumbnail = source.readString();
        this.banner = source.readString();
        this.videoCount = source.readInt();
        this.country = source.readString();
        this.cutOff = source.readInt() == 1;
        this.added = source.readInt() == 1;
        this.kind = source.readString();
        this.channelAt = source.readLong();
        this.addedAt = source.readLong();
        this.value = source.readString();
        this.index = source.readInt();
        this.etag = source.readString();
        // recommended is last in both Parcel methods; a new field has to take the same position in
        // each.
        this.recommended = (source.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.channelId);
        dest.writeInt(this.type);
        dest.writeInt(this.category);
        dest.writeString(this.title);
        dest.writeString(this.subscribers);
        dest.writeString(this.description);
        dest.writeString(this.thumbnail);
        dest.writeString(this.banner);
        dest.writeInt(this.videoCount);
        dest.writeString(this.country);
        dest.writeInt(this.cutOff ? 1 : 0);
        dest.writeInt(this.added ? 1 : 0);
        dest.writeString(this.kind);
        dest.writeLong(this.channelAt);
        dest.writeLong(this.addedAt);
        dest.writeString(this.value);
        dest.writeInt(this.index);
        dest.writeString(this.etag);
        dest.writeInt(this.recommended ? 1 : 0);
    }

    public static final Parcelable.Creator<ChannelItem> CREATOR = new Parcelable.Creator<ChannelItem>() {

        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only channelId is compared, matching the unique column, so an item parsed from JSON and
        // one loaded from the table for the same channel are equal; hashCode hashes the same field
        // and gives 0 when it is null.
        if(o instanceof ChannelItem && TextUtils.equals(this.channelId, ((ChannelItem) o).channelId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return channelId == null ? 0 : channelId.hashCode();
    }

    public long getRowId() {
        return id;
    }

    /**
     * Each field has a Cursor overload that fills it from the current row and a value overload;
     * both return this so getChannelItems can chain them.
     */
    public ChannelItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    public ChannelItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * insertOrUpdateChannelItem leaves this out of its put chain, so saved rows keep their
     * SQLite-assigned _id.
     */
    public ChannelItem putRowId(ContentValues cv) {
        cv.put(ROW_ID, this.id);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelItem setChannelId(Cursor c) {
        this.channelId = s(c, CHANNEL_ID);
        return this;
    }

    public ChannelItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public ChannelItem putChannelId(ContentValues cv) {
        cv.put(CHANNEL_ID, this.channelId);
        return this;
    }

    public int getChannelType() {
        return type;
    }

    public ChannelItem setChannelType(Cursor c) {
        this.type = i(c, CHANNEL_TYPE);
        return this;
    }

    public ChannelItem setChannelType(int type) {
        this.type = type;
        return this;
    }

    public ChannelItem putChannelType(ContentValues cv) {
        cv.put(CHANNEL_TYPE, this.type);
        return this;
    }

    public int getChannelCategory() {
        return category;
    }

    public ChannelItem setChannelCategory(Cursor c) {
        this.category = i(c, CHANNEL_CATEGORY);
        return this;
    }

    public ChannelItem setChannelCategory(int category) {
        this.category = category;
        return this;
    }

    public ChannelItem putChannelCategory(ContentValues cv) {
        cv.put(CHANNEL_CATEGORY, this.category);
        return this;
    }

    public String getChannelTitle() {
        return title;
    }

    public ChannelItem setChannelTitle(Cursor c) {
        this.title = s(c, CHANNEL_TITLE);
        return this;
    }

    public ChannelItem setChannelTitle(String title) {
        this.title = title;
        return this;
    }

    public ChannelItem putChannelTitle(ContentValues cv) {
        cv.put(CHANNEL_TITLE, this.title);
        return this;
    }

    public String getChannelSubscribers() {
        return subscribers;
    }

    public ChannelItem setChannelSubscribers(Cursor c) {
        this.subscribers = s(c, CHANNEL_SUBSCRIBERS);
        return this;
    }

    public ChannelItem setChannelSubscribers(String subscribers) {
        this.subscribers = subscribers;
        return this;
    }

    public ChannelItem putChannelSubscribers(ContentValues cv) {
        cv.put(CHANNEL_SUBSCRIBERS, this.subscribers);
        return this;
    }

    public String getChannelDescription() {
        return description;
    }

    public ChannelItem setChannelDescription(Cursor c) {
        this.description = s(c, CHANNEL_DESCRIPTION);
        return this;
    }

    public ChannelItem setChannelDescription(String description) {
        this.description = description;
        return this;
    }

    public ChannelItem putChannelDescription(ContentValues cv) {
        cv.put(CHANNEL_DESCRIPTION, this.description);
        return this;
    }

    public String getChannelThumbnail() {
        return thumbnail;
    }

    public ChannelItem setChannelThumbnail(Cursor c) {
        this.thumbnail = s(c, CHANNEL_THUMBNAIL);
        return this;
    }

    public ChannelItem setChannelThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ChannelItem putChannelThumbnail(ContentValues cv) {
        cv.put(CHANNEL_THUMBNAIL, this.thumbnail);
        return this;
    }

    public String getChannelBanner() {
        return banner;
    }

    public ChannelItem setChannelBanner(Cursor c) {
        this.banner = s(c, CHANNEL_BANNER);
        return this;
    }

    public ChannelItem setChannelBanner(String banner) {
        this.banner = banner;
        return this;
    }

    public ChannelItem putChannelBanner(ContentValues cv) {
        cv.put(CHANNEL_BANNER, this.banner);
        return this;
    }

    public int getChannelVideoCount() {
        return videoCount;
    }

    public ChannelItem setChannelVideoCount(Cursor c) {
        this.videoCount = i(c, CHANNEL_VIDEO_COUNT);
        return this;
    }

    public ChannelItem setChannelVideoCount(int videoCount) {
        this.videoCount = videoCount;
        return this;
    }

    public ChannelItem putChannelVideoCount(ContentValues cv) {
        cv.put(CHANNEL_VIDEO_COUNT, this.videoCount);
        return this;
    }

    public String getChannelCountry() {
        return country;
    }

    public ChannelItem setChannelCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * Country is stored as text and matched exactly by the two-argument getChannelItemsByCategory.
     */
    public ChannelItem setChannelCountry(Cursor c) {
        this.country = s(c, CHANNEL_COUNTRY);
        return this;
    }

    public ChannelItem putChannelCountry(ContentValues cv) {
        cv.put(CHANNEL_COUNTRY, this.country);
        return this;
    }

    public boolean isChannelCutOff() {
        return cutOff;
    }

    /**
     * Only a stored 1 reads as true; 0 or any other integer reads as false.
     */
    public ChannelItem setChannelCutOff(Cursor c) {
        this.cutOff = i(c, CHANNEL_CUTOFF) == 1;
        return this;
    }

    public ChannelItem setChannelCutOff(boolean cutoff) {
        this.cutOff = cutoff;
        return this;
    }

    /**
     * Writes 1 or 0, which the Cursor setter above reads back as the same boolean.
     */
    public ChannelItem putChannelCutOff(ContentValues cv) {
        cv.put(CHANNEL_CUTOFF, this.cutOff ? 1 : 0);
        return this;
    }

    public boolean isChannelAdded() {
        return added;
    }

    /**
     * Rows where this column is 1 are the ones getChannelItemsByLove returns.
     */
    public ChannelItem setChannelAdded(Cursor c) {
        this.added = i(c, CHANNEL_ADDED) == 1;
        return this;
    }

    public ChannelItem setChannelAdded(boolean added) {
        this.added = added;
        return this;
    }

    public ChannelItem putChannelAdded(ContentValues cv) {
        cv.put(CHANNEL_ADDED, this.added ? 1 : 0);
        return this;
    }

    public String getChannelKind() {
        return kind;
    }

    public ChannelItem setChannelKind(Cursor c) {
        this.kind = s(c, CHANNEL_KIND);
        return this;
    }

    public ChannelItem setChannelKind(String kind) {
        this.kind = kind;
        return this;
    }

    public ChannelItem putChannelKind(ContentValues cv) {
        cv.put(CHANNEL_KIND, this.kind);
        return this;
    }

    public long getChannelAt() {
        return channelAt;
    }

    public ChannelItem setChannelAt(Cursor c) {
        this.channelAt = l(c, CHANNEL_AT);
        return this;
    }

    public ChannelItem setChannelAt(long channelAt) {
        this.channelAt = channelAt;
        return this;
    }

    public ChannelItem putChannelAt(ContentValues cv) {
        cv.put(CHANNEL_AT, this.channelAt);
        return this;
    }

    public long getChannelAddedAt() {
        return addedAt;
    }

    /**
     * Fills the field from the channel_added_at column, which getChannelItemsByLove sorts on in
     * descending order.
     */
    public ChannelItem setChannelAddedAt(Cursor c) {
        this.addedAt = l(c, CHANNEL_AT_ADDED);
        return this;
    }

    public ChannelItem setChannelAddedAt(long addedAt) {
        this.addedAt = addedAt;
        return this;
    }

    public ChannelItem putChannelAddedAt(ContentValues cv) {
        cv.put(CHANNEL_AT_ADDED, this.addedAt);
        return this;
    }

    public String getChannelValue() {
        return value;
    }

    public ChannelItem setChannelValue(Cursor c) {
        this.value = s(c, CHANNEL_VALUE);
        return this;
    }

    public ChannelItem setChannelValue(String value) {
        this.value = value;
        return this;
    }

    public ChannelItem putChannelValue(ContentValues cv) {
        cv.put(CHANNEL_VALUE, this.value);
        return this;
    }

    public int getChannelIndex() {
        return index;
    }

    public ChannelItem setChannelIndex(Cursor c) {
        this.index = i(c, CHANNEL_INDEX);
        return this;
    }

    public ChannelItem setChannelIndex(int index) {
        this.index = index;
        return this;
    }

    public ChannelItem putChannelIndex(ContentValues cv) {
        cv.put(CHANNEL_INDEX, this.index);
        return this;
    }

    public String getChannelEtag() {
        return etag;
    }

    public ChannelItem setChannelEtag(Cursor c) {
        this.etag = s(c, CHANNEL_ETAG);
        return this;
    }

    public ChannelItem setChannelEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public ChannelItem putChannelEtag(ContentValues cv) {
        cv.put(CHANNEL_ETAG, this.etag);
        return this;
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * Chains like the other setters but changes only the in-memory and parcelled state, never the
     * table.
     */
    public ChannelItem setRecommended(boolean recommended) {
        this.recommended = recommended;
        return this;
    }

}
