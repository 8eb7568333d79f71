/*
 * Persists one viewing-history record per history id in a SQLite table and carries the same record
 * between Android components as a Parcelable. Static helpers create the table, query rows into
 * objects, upsert and delete. Each row becomes an object through a chain of Cursor-taking setters,
 * and each object becomes ContentValues through a matching chain of put methods. The unique
 * history id column is the key for lookup, upsert, delete, equality and hashing, while the
 * autoincrement row id is only read back. Database errors are caught inside the helpers, which
 * then return an empty list, zero, null or false instead of throwing.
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
import java.util.List;

public class HistoryItem extends TableObject {

    /**
     * These column names are used both to create the table and in every query, so renaming one
     * changes the SQL that runs against tables already created under the old name.
     */
    public static final String TABLE_NAME = "history";

    public static final String ROW_ID = "_id";
    public static final String HISTORY_ID = "history_id";
    public static final String HISTORY_TITLE = "history_title";
    public static final String HISTORY_TAG = "history_tag";
    public static final String HISTORY_VIEW_COUNT = "history_view_count";
    public static final String HISTORY_VIEW_TIME = "history_view_time";
    public static final String HISTORY_START_AT = "history_start_at";
    public static final String HISTORY_LAST_AT = "history_last_at";

    /**
     * Runs a plain CREATE TABLE with no IF NOT EXISTS, so call it only when the table is absent; a
     * second call makes execSQL throw.
     */
    public static void createTableHistory(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append(TABLE_NAME).append(" (");
        builder.append(ROW_ID).append(" integer primary key autoincrement, ");
        // The unique constraint on history_id lets the upsert below rely on there being at most
        // one row per id.
        builder.append(HISTORY_ID).append(" text not null unique, ");
        builder.append(HISTORY_TITLE).append(" text , ");
        builder.append(HISTORY_TAG).append(" text , ");
        builder.append(HISTORY_VIEW_COUNT).append(" integer, ");
        builder.append(HISTORY_VIEW_TIME).append(" integer, ");
        builder.append(HISTORY_START_AT).append(" integer, ");
        builder.append(HISTORY_LAST_AT).append(" integer) ");
        db.execSQL(builder.toString());
    }

    /**
     * Passes limit "1", so at most one row is built. Returns null when no row matches and also
     * when the query fails, because getHistoryItems then yields an empty list.
     */
    public static HistoryItem getHistoryItem(SQLiteDatabase db, String historyId) {
        List<HistoryItem> list = getHistoryItems(db, null, HISTORY_ID + " = ?",
                new String[]{historyId}, null, null, null, "1");
        if (list.size() <= 0) return null;
        return list.get(0);
    }

    public static long getAverageHistoryTime(SQLiteDatabase db) {
        long time = 0;
        try {
            // AVG yields a real number and getLong drops the fraction: stored view times 10 and 15
            // average 12.5, which returns 12. Any exception leaves the result at 0.
            Cursor c = db.rawQuery("SELECT AVG("+HISTORY_VIEW_TIME+") FROM "+TABLE_NAME, null);
            if(c.moveToFirst()){
                time = c.getLong(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The arguments go straight to SQLiteDatabase.query, and null columns selects every column for
     * the setter chain below to read. An exception is printed, and the rows already added are
     * returned, so a caller cannot tell a failure from fewer matches.
     */
    public static List<HistoryItem> getHistoryItems(SQLiteDatabase db, String[] columns, String selection
            , String[] selectArgs, String groupBy, String having, String orderBy, String limit) {
        List<HistoryItem> list = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectArgs, groupBy, having,
                    orderBy, limit);
            // On an empty result the cursor is already after the last row, so the loop body never
            // runs and the list stays empty.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each setter reads one column of the current row and returns the same object, so
                // one chain fills a whole item before the cursor advances.
                list.add(new HistoryItem()
                        .setRowId(c)
                        .setHistoryId(c)
                        .setTitle(c)
                        .setTag(c)
                        .setViewCount(c)
                        .setViewTime(c)
                        .setStartAt(c)
                        .setLastAt(c));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the values without the row id, so the table keeps assigning it. It tries an UPDATE
     * keyed by history id first and INSERTs only when no row changed. For example, an id that is
     * already stored is updated in place, and a new id adds a row. The success log and the true
     * result follow either branch.
     */
    public static boolean insertOrUpdateHistoryItem(SQLiteDatabase db, HistoryItem item) {
        try {
            ContentValues v = new ContentValues();
            item.putHistoryId(v).putTitle(v).putTag(v).putViewCount(v)
                    .putViewTime(v).putStartAt(v).putLastAt(v);

            if (db.update(TABLE_NAME, v, HISTORY_ID + " =? ", new String[]{item.getHistoryId()}) == 0)
                db.insert(TABLE_NAME, null, v);
            LogUtil.log("DB Insert SUCCESS !!!! " + item.getTitle());
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    /**
     * Deletes by history id; the + "" turns a null id into the text "null". Returns false only
     * when delete throws, and true when no row matched.
     */
    public static boolean deleteHistoryItem(SQLiteDatabase db, HistoryItem item) {
        try {
            db.delete(TABLE_NAME, HISTORY_ID + " = ?", new String[]{item.getHistoryId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every row and keeps the table itself.
     */
    public static boolean deleteAllHistoryItem(SQLiteDatabase db) {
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
    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    /**
     * Row id assigned by the table; the upsert never writes it back.
     */
    private long id;
    private String historyId;
    private String title;
    private String tag;
    private int viewCount;

    private long viewTime;
    private long startAt;
    private long lastAt;

    public HistoryItem() {
        super();
    }

    /**
     * Reads the base-class part first, then each field in the same order and type as
     * writeToParcel. Changing one side without the other misaligns every later field.
     */
    public HistoryItem(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.historyId = in.readString();
        this.title = in.readString();
        this.tag = in.readString();
        this.viewCount = in.readInt();

        this.viewTime = in.readLong();
        this.startAt = in.readLong();
        this.lastAt = in.readLong();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(this.id);
        out.writeString(this.historyId);
        out.writeString(this.title);
        out.writeString(this.tag);
        out.writeInt(this.viewCount);

        out.writeLong(this.viewTime);
        out.writeLong(this.startAt);
        out.writeLong(this.lastAt);
    }

    /**
     * Equality uses only the history id, matching the table's unique key, so two items with the
     * same id but different counts are equal. TextUtils.equals treats two null ids as equal.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof HistoryItem)) {
            return false;
        }
        HistoryItem cObj = (HistoryItem) obj;
        return TextUtils.equals(this.historyId, cObj.historyId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id maps to 0.
        return historyId == null ? 0 : historyId.hashCode();
    }

    public long getId() {
        return id;
    }

    public HistoryItem setId(long id) {
        this.id = id;
        return this;
    }

    public HistoryItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    /**
     * insertOrUpdateHistoryItem does not call this, so the database chooses the row id on insert.
     */
    public HistoryItem putRowId(ContentValues v) {
        v.put(ROW_ID, this.id);
        return this;
    }

    public String getHistoryId() {
        return historyId;
    }

    public HistoryItem setHistoryId(String historyId) {
        this.historyId = historyId;
        return this;
    }

    public HistoryItem setHistoryId(Cursor c) {
        this.historyId = s(c, HISTORY_ID);
        return this;
    }

    public HistoryItem putHistoryId(ContentValues v) {
        v.put(HISTORY_ID, this.historyId);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public HistoryItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public HistoryItem setTitle(Cursor c) {
        this.title = s(c, HISTORY_TITLE);
        return this;
    }

    public HistoryItem putTitle(ContentValues v) {
        v.put(HISTORY_TITLE, this.title);
        return this;
    }

    public String getTag() {
        return tag;
    }

    public HistoryItem setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HistoryItem setTag(Cursor c) {
        this.tag = s(c, HISTORY_TAG);
        return this;
    }

    public HistoryItem putTag(ContentValues v) {
        v.put(HISTORY_TAG, this.tag);
        return this;
    }

    public int getViewCount() {
        return viewCount;
    }

    public HistoryItem setViewCount(int viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public HistoryItem setViewCount(Cursor c) {
        this.viewCount = i(c, HISTORY_VIEW_COUNT);
        return this;
    }

    public HistoryItem putViewCount(ContentValues v) {
        v.put(HISTORY_VIEW_COUNT, this.viewCount);
        return this;
    }

    public long getViewTime() {
        return viewTime;
    }

    public HistoryItem setViewTime(long viewTime) {
        this.viewTime = viewTime;
        return this;
    }

    public HistoryItem setViewTime(Cursor c) {
        this.viewTime = l(c, HISTORY_VIEW_TIME);
        return this;
    }

    public HistoryItem putViewTime(ContentValues v) {
        v.put(HISTORY_VIEW_TIME, this.viewTime);
        return this;
    }

    public long getStartAt() {
        return startAt;
    }

    public HistoryItem setStartAt(long startAt) {
        this.startAt = startAt;
        return this;
    }

    public HistoryItem setStartAt(Cursor c) {
        this.startAt = l(c, HISTORY_START_AT);
        return this;
    }

    public HistoryItem putStartAt(ContentValues v) {
        v.put(HISTORY_START_AT, this.startAt);
        return this;
    }

    public long getLastAt() {
        return lastAt;
    }

    public HistoryItem setLastAt(long lastAt) {
        this.lastAt = lastAt;
        return this;
    }

    public HistoryItem setLastAt(Cursor c) {
        this.lastAt = l(c, HISTORY_LAST_AT);
        return this;
    }

    public HistoryItem putLastAt(ContentValues v) {
        v.put(HISTORY_LAST_AT, this.lastAt);
        return this;
    }
}
