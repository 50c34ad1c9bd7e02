// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a cursor with default-valued getters, under the names the app
// calls them by (d/e = getIntOrDefault, j/g = getLongOrDefault, l = getStringOrDefault).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public int d(String column) {
        return e(column, 0);
    }

    public int e(String column, int defValue) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? defValue : getInt(index);
    }

    public long j(String column) {
        int index = getColumnIndex(column);
        return g(index, 0L);
    }

    public long g(int index, long defValue) {
        return index == -1 || isNull(index) ? defValue : getLong(index);
    }

    public String l(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? null : getString(index);
    }
}
