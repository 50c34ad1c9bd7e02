// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a cursor with default-valued getters
// (getIntOrDefault, getLongOrDefault, getStringOrDefault).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntOrDefault(String column) {
        return getIntOrDefault(column, 0);
    }

    public int getIntOrDefault(String column, int defValue) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? defValue : getInt(index);
    }

    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return getLongOrDefault(index, 0L);
    }

    public long getLongOrDefault(int index, long defValue) {
        return index == -1 || isNull(index) ? defValue : getLong(index);
    }

    public String getStringOrDefault(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? null : getString(index);
    }
}
