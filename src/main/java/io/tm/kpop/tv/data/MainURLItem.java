/*
 * Stores URL entries keyed by an integer id in a SQLite table and passes them between components
 * as a Parcelable. Entries come either from a JSON object through the constructor or from table
 * rows through a chain of Cursor setters. They are written back through a chain of put methods
 * into an update-then-insert upsert keyed on that id. Two getters reshape the stored URL text for
 * display. The database helpers catch exceptions and report them as empty lists, null or false.
 */
package io.tm.kpop.tv.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainURLItem extends TableObject {

    public static final String TABLE_NAME = "main_url";

    public static final String ROW_ID = "_id";
    public static final String MAIN_URL_ID = "url_id";
    public static final String MAIN_URL_TITLE = "url_title";
    public static final String MAIN_URL_CONTENT = "url_content";

    /**
     * A plain CREATE TABLE without IF NOT EXISTS, so calling it when the table exists throws.
     * url_id is unique, so each id has at most one row, and url_content may not be null.
     */
    public static void createTableMainUrlItems(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append(TABLE_NAME).append(" (");
        builder.append(ROW_ID).append(" integer primary key autoincrement, ");
        builder.append(MAIN_URL_ID).append(" integer not null unique, ");
        builder.append(MAIN_URL_TITLE).append(" text, ");
        builder.append(MAIN_URL_CONTENT).append(" text not null) ");
        db.execSQL(builder.toString());
    }

    /**
     * The id arrives as text and is compared against an integer column; SQLite applies the
     * column's integer affinity, so "2" matches a stored 2. Returns null when nothing matches or
     * the query fails.
     */
    public static MainURLItem getMainUrlItem(SQLiteDatabase db, String id) {
        List<MainURLItem> list = getMainUrlItems(db, null, MAIN_URL_ID + " = ?",
                new String[]{id}, null, null, null, "1");
        if (list.size() <= 0) return null;
        return list.get(0);
    }

    public static List<MainURLItem> getMainUrlItems(SQLiteDatabase db, String[] columns, String selection
            , String[] selectArgs, String groupBy, String having, String orderBy, String limit) {
        List<MainURLItem> list = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectArgs, groupBy, having,
                    orderBy, limit);
            // An empty result leaves the cursor after the last row, so no item is built and the
            // list stays empty.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(new MainURLItem()
                        .setRowId(c)
                        .setMainUrlId(c)
                        .setMainUrlTitle(c)
                        .setMainUrlContent(c));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Updates the row whose url_id equals this item's id and inserts only when no row changed. The
     * row id is left out, so the table assigns it. Returns true after either branch and false only
     * when an exception is thrown.
     */
    public static boolean insertOrUpdateMainUrlItem(SQLiteDatabase db, MainURLItem item) {
        try {
            ContentValues v = new ContentValues();
            item.putMainUrlId(v).putMainUrlTitle(v).putMainUrlContent(v);

            if (db.update(TABLE_NAME, v, MAIN_URL_ID + " =? ", new String[]{item.getMainUrlId() + ""}) == 0)
                db.insert(TABLE_NAME, null, v);
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getMainUrlTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    public static boolean deleteMainUrlItem(SQLiteDatabase db, MainURLItem item) {
        try {
            // Removes only the row with this item's id, and still returns true when no row
            // matched.
            db.delete(TABLE_NAME, MAIN_URL_ID + " = ? ", new String[]{item.getMainUrlId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteAllMainUrlItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<MainURLItem> CREATOR = new Parcelable.Creator<MainURLItem>() {
        @Override
        public MainURLItem createFromParcel(Parcel source) {
            return new MainURLItem(source);
        }

        @Override
        public MainURLItem[] newArray(int size) {
            return new MainURLItem[size];
        }
    };

    public static final int MAIN_URL_Y = 0;
    public static final int MAIN_URL_Y_MOBILE = 1;
    public static final int MAIN_URL_S = 2;

    private long id;
    private int mainId;
    private String title;
    private String content;

    public MainURLItem() {
        super();
    }

    /**
     * Reads the "title" and "url" keys through Util.optString. The row id stays 0 until the item
     * is read back from the table.
     */
    public MainURLItem(int id, JSONObject json) {
        super();
        this.mainId = id;
        this.title = Util.optString(json, "title");
        this.content = Util.optString(json, "url");
    }

    /**
     * Must read the base-class part first and then the fields in the same order and types as
     * writeToParcel.
     */
    public MainURLItem(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.mainId = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(this.id);
        out.writeInt(this.mainId);
        out.writeString(this.title);
        out.writeString(this.content);
    }

    /**
     * Two items are equal when their ids match, whatever their title or content hold.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof MainURLItem)) {
            return false;
        }
        MainURLItem cObj = (MainURLItem) obj;
        return this.mainId == cObj.mainId;
    }

    public long getRowId() {
        return id;
    }

    public MainURLItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    public MainURLItem setRowId(long id) {
        this.id = id;
        return this;
    }

    public MainURLItem putRowId(ContentValues v) {
        v.put(ROW_ID, this.id);
        return this;
    }

    public int getMainUrlId() {
        return mainId;
    }

    public MainURLItem setMainUrlId(int mainId) {
        this.mainId = mainId;
        return this;
    }

    public MainURLItem setMainUrlId(Cursor c) {
        this.mainId = i(c, MAIN_URL_ID);
        return this;
    }

    public MainURLItem putMainUrlId(ContentValues v) {
        v.put(MAIN_URL_ID, this.mainId);
        return this;
    }

    public String getMainUrlTitle() {
        return title;
    }

    public MainURLItem setMainUrlTitle(String title) {
        this.title = title;
        return this;
    }

    public MainURLItem setMainUrlTitle(Cursor c) {
        this.title = s(c, MAIN_URL_TITLE);
        return this;
    }

    public MainURLItem putMainUrlTitle(ContentValues v) {
        v.put(MAIN_URL_TITLE, this.title);
        return this;
    }

    /**
     * content must be non-null here and in getMainSimpleUrlContent, because both call methods on
     * it. A value ending in ".com/" loses just that last character.
     */
    public String getMainUrlContent() {
        // Only a trailing slash is dropped; a path keeps its slash.
        return content.endsWith(".com/") ? content.substring(0, content.length() - 1) : content;
    }

    public String getMainSimpleUrlContent() {
        String url = content.replace("https://", "");
        url = url.replace("www.", "");
        if (url.startsWith("m.")) url = url.substring(2);
        if (url.endsWith(".com/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    public MainURLItem setMainUrlContent(String content) {
        this.content = content;
        return this;
    }

    public MainURLItem setMainUrlContent(Cursor c) {
        this.content = s(c, MAIN_URL_CONTENT);
        return this;
    }

    public MainURLItem putMainUrlContent(ContentValues v) {
        v.put(MAIN_URL_CONTENT, this.content);
        return this;
    }
}
