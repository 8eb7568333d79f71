/*
 * Keeps recommended channels in a SQLite table keyed by a unique channel id and passes them
 * between components as a Parcelable. Rows become objects through a chain of Cursor setters, and
 * objects become ContentValues through matching put methods that feed an update-then-insert
 * upsert. The channel id drives lookup, upsert, delete, equality and hashing. getData exposes a
 * subset of the fields as a map keyed by column names. Database failures are caught and reported
 * as empty lists, null or false.
 */
package io.tm.kpop.tv.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.tm.kpop.tv.common.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendItem extends TableObject {

    /**
     * These column names serve as DDL, as query keys and as the map keys in getData, so renaming
     * one affects all three and any table already created under the old name.
     */
    public static final String TABLE_NAME = "recommend_channel";

    public static final String ROW_ID = "_id";
    public static final String RECOMMEND_CHANNEL_ID = "recommend_channel_id";
    public static final String RECOMMEND_TITLE = "recommend_title";
    public static final String RECOMMEND_CATEGORY = "recommend_category";
    public static final String RECOMMEND_TAG = "recommend_tag";
    public static final String RECOMMEND_AT = "recommend_at";
    public static final String RECOMMEND_UPDATE_AT = "recommend_update_at";

    /**
     * A plain CREATE TABLE without IF NOT EXISTS, so run it only when the table is absent;
     * otherwise execSQL throws.
     */
    public static void createTableRecommend(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append(TABLE_NAME).append(" (");
        builder.append(ROW_ID).append(" integer primary key autoincrement, ");
        // The unique channel id is what lets the upsert assume at most one row per channel.
        builder.append(RECOMMEND_CHANNEL_ID).append(" text not null unique, ");
        builder.append(RECOMMEND_TITLE).append(" text , ");
        builder.append(RECOMMEND_CATEGORY).append(" text , ");
        builder.append(RECOMMEND_TAG).append(" text, ");
        builder.append(RECOMMEND_AT).append(" integer, ");
        builder.append(RECOMMEND_UPDATE_AT).append(" integer) ");
        db.execSQL(builder.toString());
    }

    /**
     * Limit "1" builds at most one item. Returns null when no channel matches and also when the
     * query fails.
     */
    public static RecommendItem getRecommendItem(SQLiteDatabase db, String channelId) {
        List<RecommendItem> list = getRecommendItems(db, null, RECOMMEND_CHANNEL_ID + " = ?",
                new String[]{channelId}, null, null, null, "1");
        if (list.size() <= 0) return null;
        return list.get(0);
    }

    /**
     * The arguments pass unchanged to SQLiteDatabase.query, and null columns reads every column
     * for the setters. On an exception the rows gathered so far are returned.
     */
    public static List<RecommendItem> getRecommendItems(SQLiteDatabase db, String[] columns, String selection
            , String[] selectArgs, String groupBy, String having, String orderBy, String limit) {
        List<RecommendItem> list = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectArgs, groupBy, having,
                    orderBy, limit);
            // An empty result leaves the cursor after the last row, so the loop never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each setter reads one column of the current row and returns the same object, so
                // the whole row is copied before the cursor moves on.
                list.add(new RecommendItem()
                        .setRowId(c)
                        .setChannelId(c)
                        .setTitle(c)
                        .setCategory(c)
                        .setTag(c)
                        .setAt(c)
                        .setUpdateAt(c));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The row id is omitted, so the table assigns it. The upsert first UPDATEs the row with this
     * channel id and INSERTs only when zero rows changed; for example, a known channel has its
     * title, category, tag and times overwritten in place. The success log and true follow either
     * branch, and false only follows an exception.
     */
    public static boolean insertOrUpdateRecommendItem(SQLiteDatabase db, RecommendItem item) {
        try {
            ContentValues v = new ContentValues();
            item.putChannelId(v).putTitle(v).putCategory(v).putTag(v).putAt(v).putUpdateAt(v);

            if (db.update(TABLE_NAME, v, RECOMMEND_CHANNEL_ID + " =? ", new String[]{item.getChannelId()}) == 0)
                db.insert(TABLE_NAME, null, v);
            LogUtil.log("DB Insert SUCCESS !!!! " + item.getTitle());
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    public static boolean deleteRecommendItem(SQLiteDatabase db, RecommendItem item) {
        try {
            // A null channel id becomes the text "null" through the + "". Returns true even when
            // no row matched.
            db.delete(TABLE_NAME, RECOMMEND_CHANNEL_ID + " = ?", new String[]{item.getChannelId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Clears every row but keeps the table.
     */
    public static boolean deleteAllRecommendItem(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds items through the Parcel constructor, which must read the fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<RecommendItem> CREATOR = new Parcelable.Creator<RecommendItem>() {
        @Override
        public RecommendItem createFromParcel(Parcel source) {
            return new RecommendItem(source);
        }

        @Override
        public RecommendItem[] newArray(int size) {
            return new RecommendItem[size];
        }
    };

    private long id;
    private String channelId;
    private String title;
    private int category;
    private String tag;
    private long at;
    private long updateAt;

    public RecommendItem() {
        super();
    }

    /**
     * Reads the base-class part first, then the fields in the same order and types as
     * writeToParcel; any mismatch shifts every later field.
     */
    public RecommendItem(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.channelId = in.readString();
        this.title = in.readString();
        this.category = in.readInt();
        this.tag = in.readString();
        this.at = in.readLong();
        this.updateAt = in.readLong();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(this.id);
        out.writeString(this.channelId);
        out.writeString(this.title);
        out.writeInt(this.category);
        out.writeString(this.tag);
        out.writeLong(this.at);
        out.writeLong(this.updateAt);
    }

    /**
     * Equality depends only on the channel id, matching the table key, so two items with the same
     * id but different titles are equal. Two null ids count as equal.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof RecommendItem)) {
            return false;
        }
        RecommendItem cObj = (RecommendItem) obj;
        return TextUtils.equals(this.channelId, cObj.channelId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal channel ids hash alike, and a null id hashes to 0.
        return channelId == null ? 0 : channelId.hashCode();
    }

    public long getId() {
        return id;
    }

    public RecommendItem setId(long id) {
        this.id = id;
        return this;
    }

    public RecommendItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    public RecommendItem putRowId(ContentValues v) {
        v.put(ROW_ID, this.id);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public RecommendItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public RecommendItem setChannelId(Cursor c) {
        this.channelId = s(c, RECOMMEND_CHANNEL_ID);
        return this;
    }

    public RecommendItem putChannelId(ContentValues v) {
        v.put(RECOMMEND_CHANNEL_ID, this.channelId);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RecommendItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public RecommendItem setTitle(Cursor c) {
        this.title = s(c, RECOMMEND_TITLE);
        return this;
    }

    public RecommendItem putTitle(ContentValues v) {
        v.put(RECOMMEND_TITLE, this.title);
        return this;
    }

    public int getCategory() {
        return category;
    }

    public RecommendItem setCategory(int category) {
        this.category = category;
        return this;
    }

    public RecommendItem setCategory(Cursor c) {
        this.category = i(c, RECOMMEND_CATEGORY);
        return this;
    }

    public RecommendItem putCategory(ContentValues v) {
        v.put(RECOMMEND_CATEGORY, this.category);
        return this;
    }

    public String getTag() {
        return tag;
    }

    public RecommendItem setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RecommendItem setTag(Cursor c) {
        this.tag = s(c, RECOMMEND_TAG);
        return this;
    }

    public RecommendItem putTag(ContentValues v) {
        v.put(RECOMMEND_TAG, this.tag);
        return this;
    }

    public long getAt() {
        return at;
    }

    public RecommendItem setAt(long at) {
        this.at = at;
        return this;
    }

    public RecommendItem setAt(Cursor c) {
        this.at = l(c, RECOMMEND_AT);
        return this;
    }

    public RecommendItem putAt(ContentValues v) {
        v.put(RECOMMEND_AT, this.at);
        return this;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public RecommendItem setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
        return this;
    }

    public RecommendItem setUpdateAt(Cursor c) {
        this.updateAt = l(c, RECOMMEND_UPDATE_AT);
        return this;
    }

    public RecommendItem putUpdateAt(ContentValues v) {
        v.put(RECOMMEND_UPDATE_AT, this.updateAt);
        return this;
    }

    /**
     * Builds a new map on each call with four entries: channel id, title, category boxed as
     * Integer and the at time boxed as Long. The tag, update time and row id are left out, and
     * changing the map does not change this item.
     */
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();
        data.put(RECOMMEND_CHANNEL_ID, this.channelId);
        data.put(RECOMMEND_TITLE, this.title);
        data.put(RECOMMEND_CATEGORY, this.category);
        data.put(RECOMMEND_AT, this.at);
        return data;
    }
}
