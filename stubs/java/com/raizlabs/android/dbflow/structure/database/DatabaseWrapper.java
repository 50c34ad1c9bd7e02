// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the database of a definition, over android.database.sqlite,
// with its transaction calls under the names the app calls them by (a = beginTransaction,
// d = setTransactionSuccessful, f = endTransaction).
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void a() {
        database.beginTransaction();
    }

    public void d() {
        database.setTransactionSuccessful();
    }

    public void f() {
        database.endTransaction();
    }
}
