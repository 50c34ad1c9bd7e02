// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a database and its tables, opened over
// android.database.sqlite (file <name>.db, each table made from its adapter's creation query), with
// the members under the names the app's definitions call them by (a = addModelAdapter,
// g = getAssociatedDatabaseClassFile, j = getDatabaseName, k = getDatabaseVersion; c, d and v are
// its on/off switches, all off in the app).
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;
    private DatabaseWrapper wrapper;

    protected <T> void a(ModelAdapter<T> adapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(adapter.getModelClass(), this);
        holder.databases.put(g(), this);
        modelAdapters.put(adapter.getModelClass(), adapter);
    }

    public abstract Class<?> g();

    public abstract boolean c();

    public abstract boolean d();

    public abstract String j();

    public abstract int k();

    public abstract boolean v();

    ModelAdapter<?> getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            helper = new SQLiteOpenHelper(FlowManager.getContext(), j() + ".db", null, k()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter<?> adapter : modelAdapters.values()) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return wrapper;
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        wrapper = null;
    }
}
