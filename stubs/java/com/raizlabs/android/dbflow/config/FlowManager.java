// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the registry of databases and table adapters
// (getModelAdapter, getWritableDatabase).
// init(Context) loads the app's GeneratedDatabaseHolder, as DBFlow does.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {

    private static Context context;
    private static DatabaseHolder holder;

    public static synchronized void init(Context ctx) {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.definitions) {
                definition.close();
            }
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No GeneratedDatabaseHolder found", e);
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager was not initialized: call FlowManager.init(context)");
        }
        return context;
    }

    private static DatabaseHolder holder() {
        getContext();
        return holder;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder().databaseForTable.get(table);
        if (definition == null) {
            throw new IllegalArgumentException("Model object: " + table.getName() + " is not registered with a Database.");
        }
        return definition;
    }

    public static ModelAdapter getModelAdapter(Class<?> modelClass) {
        return getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
    }

    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = holder().databases.get(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("Database: " + databaseClass.getName() + " is not registered.");
        }
        return definition.getWritableDatabase();
    }

    /** The database that holds a model's table. */
    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
