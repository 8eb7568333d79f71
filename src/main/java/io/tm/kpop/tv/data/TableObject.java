package io.tm.kpop.tv.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the table rows: Parcelable, with readers of a cursor's current row by column name. A
 * column the cursor does not hold reads as 0 or null.
 */
public abstract class TableObject implements Parcelable {

    public TableObject() {
    }

    public TableObject(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected static long l(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getLong(index);
    }

    protected static int i(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    protected static String s(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }
}
