/*
 * Reads and replaces rows of catalogTable through one writable SQLiteDatabase taken from
 * DatabaseHelper. getInstance lazily builds a single shared instance. Each method runs its work
 * inside a transaction that is marked successful only if nothing throws, prints and swallows any
 * exception, and still returns whatever it has collected. saveCatalogs rewrites the whole table,
 * and the three query methods map cursor rows into CatalogEntity objects ordered by catalog_sort.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.CatalogEntity;

import java.util.ArrayList;

public final class CatalogDao {
    private static CatalogDao instance = null;
    /**
     * The database handle is opened once in the constructor and shared by every method for the
     * life of the instance.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    private CatalogDao(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(this.context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static CatalogDao getInstance(Context context) {
        if (instance == null) {
            instance = new CatalogDao(context);
        }
        return instance;
    }

    /**
     * Returns every catalog ordered by catalog_sort. If the query fails partway, the list holds
     * the rows read before the failure, which may be none.
     */
    public ArrayList<CatalogEntity> getAllCatalogs() {
        ArrayList<CatalogEntity> cs = new ArrayList<CatalogEntity>();
        Cursor cursor = null;
        // The finally block always ends the transaction. When an exception skips
        // setTransactionSuccessful, ending it rolls the transaction back instead of committing.
        this.database.beginTransaction();
        try {
            cursor = database.query("catalogTable", new String[] {
                    "_id", "catalog_name",
                    "catalog_id", "catalog_pid",
                    "catalog_logo", "catalog_sort",
                    "catalog_remark" }, null, null, null, null,
                    "catalog_sort");
            while (cursor.moveToNext()) {
                // catalog entity
                String catalog_id = cursor.getString(cursor
                        .getColumnIndex("catalog_id"));
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_pid = cursor.getString(cursor
                        .getColumnIndex("catalog_pid"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));
                CatalogEntity catalog = new CatalogEntity();
                catalog.setCatalogId(catalog_id);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                catalog.setPId(catalog_pid);
                catalog.setRemark(catalog_remark);
                // add to catalog arraylist
                cs.add(catalog);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.database.endTransaction();
        }
        return cs;
    }

    /**
     * Replaces the table's contents by deleting all rows and then inserting each entity, all in
     * one transaction. If any insert throws, the delete is rolled back too and the previous
     * catalogs stay. An empty list simply clears the table.
     */
    public void saveCatalogs(ArrayList<CatalogEntity> catalogs) {
        this.database.beginTransaction();
        try {
            database.delete("catalogTable", null, null);
            for (CatalogEntity catalog : catalogs) {
                // The positional VALUES list assumes nine columns in this order: null so SQLite
                // assigns _id, then id, name, parent id, logo, sort, remark, and two trailing
                // columns left null.
                database.execSQL("INSERT INTO catalogTable VALUES(null,?,?,?,?,?,?,null,null)", new Object[] {
                        catalog.getCatalogId(), catalog.getName(),
                        catalog.getPId(), catalog.getLogo(),
                        catalog.getSort(), catalog.getRemark() });
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the direct children of parentId ordered by catalog_sort. Each entity takes parentId
     * from the argument rather than from the row. A null parentId cannot be bound as a selection
     * argument, so the query throws, the error is swallowed, and the list comes back empty.
     */
    public ArrayList<CatalogEntity> findCatalogsByParent(String parentId) {
        ArrayList<CatalogEntity> cs = new ArrayList<CatalogEntity>();
        Cursor cursor = null;
        this.database.beginTransaction();
        try {
            cursor = database.query("catalogTable", new String[] {
                    "_id", "catalog_name",
                    "catalog_id", "catalog_pid",
                    "catalog_logo", "catalog_sort",
                    "catalog_remark" }, "catalog_pid=?", new String[]{parentId}, null,
                    null, "catalog_sort");
            while (cursor.moveToNext()) {
                // catalog entity
                String catalog_id = cursor.getString(cursor
                        .getColumnIndex("catalog_id"));
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));
                CatalogEntity catalog = new CatalogEntity();
                catalog.setCatalogId(catalog_id);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                catalog.setPId(parentId);
                catalog.setRemark(catalog_remark);
                // add to catalog arraylist
                cs.add(catalog);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.database.endTransaction();
        }
        return cs;
    }

    /**
     * Returns the catalog whose catalog_id matches, or null when no row matches or the query
     * throws.
     */
    public CatalogEntity findCatalogById(String catalogId) {
        CatalogEntity catalog = null;
        Cursor cursor = null;
        this.database.beginTransaction();
        try {
            cursor = database.query("catalogTable", new String[] {
                            "_id", "catalog_name",
                            "catalog_id", "catalog_pid",
                            "catalog_logo", "catalog_sort",
                            "catalog_remark" }, "catalog_id=?", new String[]{catalogId}, null,
                    null, "catalog_sort");
            // Each row replaces the previous entity, so if two rows share an id, the last one in
            // catalog_sort order is the one returned.
            while (cursor.moveToNext()) {
                // catalog entity
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_pid = cursor.getString(cursor
                        .getColumnIndex("catalog_pid"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));
                catalog = new CatalogEntity();
                catalog.setCatalogId(catalogId);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                catalog.setPId(catalog_pid);
                catalog.setRemark(catalog_remark);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.database.endTransaction();
        }

        return catalog;
    }
}
