// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the holder of the database definitions;
// GeneratedDatabaseHolder (the app's, in src/main/java) fills it.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHolder {

    final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    final List<DatabaseDefinition> definitions = new ArrayList<>();

    void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        databaseForTable.put(table, definition);
        if (!definitions.contains(definition)) {
            definitions.add(definition);
        }
    }
}
