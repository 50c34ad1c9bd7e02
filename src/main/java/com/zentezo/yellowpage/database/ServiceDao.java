/*
 * Stores service records in the SQLite table serviceTable and reads them back, using one writable
 * database shared from DatabaseHelper. saveServices replaces the whole table with the given list
 * in one transaction, binding values by column position. Four query methods select by show type,
 * catalog id, service type or service id, and each copies row columns into a ServiceEntity. Each
 * entity carries one catalog id: the first array element is written, and it is read back as a
 * one-element array. Exceptions are caught and printed, so failures show up as empty or partial
 * lists, a null result, or a rolled-back save.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public final class ServiceDao {

    /**
     * Stays null until the first getInstance call. Afterwards every caller gets the object built
     * with that first Context.
     */
    private static ServiceDao instance = null;
    /**
     * Opened once in the constructor. Every transaction and query in this class runs on this same
     * connection.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    private ServiceDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(this.context);
        database = helper.getWritableDatabase();
    }

    /**
     * A context passed after the first call is not used.
     */
    public static ServiceDao getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceDao(context);
        }
        return instance;
    }

    /**
     * 根据展示类型查询服务列表
     */
    public final ArrayList<ServiceEntity> queryServicesByShowType(String showType) {
        // This list is returned even when an exception is caught, so a failure mid-loop yields the
        // rows read so far.
        ArrayList<ServiceEntity> entities = new ArrayList<ServiceEntity>();
        Cursor cursor = null;
        // The transaction is marked successful only after the loop finishes. The endTransaction
        // call in finally closes it on every path, and the cursor is closed just before it.
        database.beginTransaction();
        try {
            String[] columns = {"_id", "service_id", "service_name", "service_subname",
            "service_logo", "service_desc", "service_type",
            "service_path", "service_showtype", "service_data",
            "service_catalogid",
            "service_sort"};

            String selection = "service_showtype=?";
            String[] selectionArgs = {showType};
            // Rows come back in ascending service_sort order. service_sort is selected here for
            // that ordering but is not read from the cursor.
            SQLiteDatabase db = database; String table = "serviceTable"; String[] columns1 = columns;String whereClause = selection; String[] whereArgs = selectionArgs;String groupBy = null;String having = null;String orderBy = "service_sort";
            cursor = SQLiteInstrumentation.query(db, table, columns1, whereClause, whereArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                // Each row holds a single catalog id, which is wrapped below into a one-element
                // array for setCatalogIds.
                String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
                String service_id = cursor.getString(cursor.getColumnIndex("service_id"));
                String service_name = cursor.getString(cursor.getColumnIndex("service_name"));
                String service_subname = cursor.getString(cursor.getColumnIndex("service_subname"));
                String service_logo = cursor.getString(cursor.getColumnIndex("service_logo"));
                String service_desc = cursor.getString(cursor.getColumnIndex("service_desc"));
                String service_type = cursor.getString(cursor.getColumnIndex("service_type"));
                String service_path = cursor.getString(cursor.getColumnIndex("service_path"));
                String service_data = cursor.getString(cursor.getColumnIndex("service_data"));
                String service_showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));

                ServiceEntity entity = new ServiceEntity();
                entity.setId(service_id);
                entity.setName(service_name);
                entity.setSubName(service_subname);
                entity.setLogo(service_logo);
                entity.setCatalogIds(new String[]{catalogId});
                entity.setShowType(service_showtype);
                entity.setData(service_data);
                entity.setDesc(service_desc);
                entity.setPath(service_path);
                entity.setType(service_type);

                entities.add(entity);
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }

        return entities;
    }

    /**
     * 更具catalogId查询返回该栏目下的所有服务列表
     *
     * @param catalogId 目录id
     */
    public final ArrayList<ServiceEntity> queryServicesByCatalogId(String catalogId) {
        // An exception mid-loop still returns the entities collected so far.
        ArrayList<ServiceEntity> entities = new ArrayList<ServiceEntity>();
        Cursor cursor = null;
        database.beginTransaction();
        try {
            String[] columns = {"_id", "service_id", "service_name", "service_subname",
                    "service_logo", "service_desc", "service_type",
                    "service_path", "service_showtype", "service_data",
                    "service_catalogid"};

            String selection = "service_catalogid=?";
            String[] selectionArgs = {catalogId};
            // Rows are ordered by _id here, whereas the show-type and type queries order by
            // service_sort.
            SQLiteDatabase db = database; String table = "serviceTable"; String[] columns1 = columns;String whereClause = selection; String[] whereArgs = selectionArgs;String groupBy = null;String having = null;String orderBy = "_id";
            cursor = SQLiteInstrumentation.query(db, table, columns1, whereClause, whereArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                String service_id = cursor.getString(cursor.getColumnIndex("service_id"));
                String service_name = cursor.getString(cursor.getColumnIndex("service_name"));
                String service_subname = cursor.getString(cursor.getColumnIndex("service_subname"));
                String service_logo = cursor.getString(cursor.getColumnIndex("service_logo"));
                String service_desc = cursor.getString(cursor.getColumnIndex("service_desc"));
                String service_type = cursor.getString(cursor.getColumnIndex("service_type"));
                String service_path = cursor.getString(cursor.getColumnIndex("service_path"));
                String service_data = cursor.getString(cursor.getColumnIndex("service_data"));
                String service_showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));

                ServiceEntity entity = new ServiceEntity();
                entity.setId(service_id);
                entity.setName(service_name);
                entity.setSubName(service_subname);
                entity.setLogo(service_logo);
                // The catalog id comes from the argument rather than the row, since every returned
                // row matched it by equality.
                entity.setCatalogIds(new String[]{catalogId});
                entity.setShowType(service_showtype);
                entity.setData(service_data);
                entity.setDesc(service_desc);
                entity.setPath(service_path);
                entity.setType(service_type);

                entities.add(entity);
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }

        return entities;
    }

    /**
     * 清空服务表后写入全部服务
     */
    public final void saveServices(ArrayList<ServiceEntity> mList) {
        // The delete and every insert share one transaction. Any exception skips
        // setTransactionSuccessful, and endTransaction then restores the previous rows. That
        // includes a null list and an entity whose catalog id array is null or empty.
        database.beginTransaction();
        try {
            // db is declared as SQLiteDatabase, so the instanceof test holds whenever it is
            // non-null. In that case the delete goes through SQLiteInstrumentation.
            SQLiteDatabase db = database; String table = "serviceTable";if (!(db instanceof SQLiteDatabase)) {
                db.delete(table, null, null);
            } else {
                SQLiteInstrumentation.delete(db, table, null, null);
            }

            // Entities are inserted in list order. Nothing here checks for repeated service ids,
            // so duplicates produce several rows.
            for (ServiceEntity entity : mList) {
                // Sixteen columns are bound by position: null for the first, ten values from id
                // through the first catalog id, two nulls, the sort value, then two more nulls.
                // Any change to serviceTable's column count or order must be matched in this
                // statement.
                SQLiteDatabase db2 = database; String sql = "INSERT INTO serviceTable" + " VALUES(null,?,?,?,?,?,?,?,?,?,?,null,null,?,null,null)";Object[] bindArgs = new Object[]{
                        entity.getId(), entity.getName(),
                        entity.getSubName(), entity.getLogo(),
                        entity.getDesc(), entity.getType(),
                        entity.getPath(), entity.getData(),
                        entity.getShowType(), entity.getCatalogIds()[0],
                        entity.getSort()
                };if (!(db2 instanceof SQLiteDatabase)) {
                    db2.execSQL(sql, bindArgs);
                } else {
                    SQLiteInstrumentation.execSQL(db2, sql, bindArgs);
                }

            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 根据服务种类查询服务列表
     *
     * @param type 种类id
     */
    public final ArrayList<ServiceEntity> queryServicesByType(String type) {
        ArrayList<ServiceEntity> entities = new ArrayList<ServiceEntity>();
        Cursor cursor = null;
        // Same transaction pattern as the other list queries: marked successful only after the
        // full loop, and always ended in finally.
        database.beginTransaction();
        try {
            String[] columns = {"_id", "service_id", "service_name", "service_subname",
                    "service_logo", "service_desc", "service_type",
                    "service_path", "service_showtype", "service_data",
                    "service_catalogid",
                    "service_sort"};

            String selection = "service_type=?";
            String[] selectionArgs = {type};
            // Ordered by service_sort, so the list follows the sort values written by
            // saveServices.
            SQLiteDatabase db = database; String table = "serviceTable"; String[] columns1 = columns;String whereClause = selection; String[] whereArgs = selectionArgs;String groupBy = null;String having = null;String orderBy = "service_sort";
            cursor = SQLiteInstrumentation.query(db, table, columns1, whereClause, whereArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
                String service_id = cursor.getString(cursor.getColumnIndex("service_id"));
                String service_name = cursor.getString(cursor.getColumnIndex("service_name"));
                String service_subname = cursor.getString(cursor.getColumnIndex("service_subname"));
                String service_logo = cursor.getString(cursor.getColumnIndex("service_logo"));
                String service_desc = cursor.getString(cursor.getColumnIndex("service_desc"));
                String service_path = cursor.getString(cursor.getColumnIndex("service_path"));
                String service_data = cursor.getString(cursor.getColumnIndex("service_data"));
                String service_showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));

                ServiceEntity entity = new ServiceEntity();
                entity.setId(service_id);
                entity.setName(service_name);
                entity.setSubName(service_subname);
                entity.setLogo(service_logo);
                entity.setCatalogIds(new String[]{catalogId});
                entity.setShowType(service_showtype);
                entity.setData(service_data);
                entity.setDesc(service_desc);
                entity.setPath(service_path);
                // The type is set from the argument, which every selected row matched by equality,
                // rather than read from the service_type column.
                entity.setType(type);

                entities.add(entity);
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }

        return entities;
    }

    /**
     * 根据服务id查询服务，查不到或出错时返回null
     */
    public final ServiceEntity queryServiceById(String id) {
        // This initial object is replaced when a row is found. When nothing matches it is
        // discarded, and null is returned instead.
        ServiceEntity entity = new ServiceEntity();
        Cursor cursor = null;
        try {
            String[] columns = {"_id", "service_id", "service_name", "service_subname",
                    "service_logo", "service_desc", "service_type",
                    "service_path", "service_showtype", "service_data",
                    "service_catalogid"
                    };

            String selection = "service_id=?";
            String[] selectionArgs = {id};
            SQLiteDatabase db = database; String table = "serviceTable"; String[] columns1 = columns;String whereClause = selection; String[] whereArgs = selectionArgs;String groupBy = null;String having = null;String orderBy = null;
            cursor = SQLiteInstrumentation.query(db, table, columns1, whereClause, whereArgs, groupBy, having, orderBy);
            // Only the first row is used if several share this service_id. With no ORDER BY, which
            // row comes first is not fixed.
            if (cursor.moveToNext()) {
                String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
                String service_name = cursor.getString(cursor.getColumnIndex("service_name"));
                String service_logo = cursor.getString(cursor.getColumnIndex("service_logo"));
                String service_desc = cursor.getString(cursor.getColumnIndex("service_desc"));
                String service_type = cursor.getString(cursor.getColumnIndex("service_type"));
                String service_path = cursor.getString(cursor.getColumnIndex("service_path"));
                String service_data = cursor.getString(cursor.getColumnIndex("service_data"));
                String service_showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));

                entity = new ServiceEntity();
                entity.setName(service_name);
                entity.setLogo(service_logo);
                entity.setCatalogIds(new String[]{catalogId});
                entity.setShowType(service_showtype);
                entity.setData(service_data);
                entity.setDesc(service_desc);
                entity.setPath(service_path);
                entity.setType(service_type);
                // Returning here still runs the finally block, so the cursor is closed before the
                // caller receives the entity.
                return entity;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when no row matches or when the query throws.
        return null;
    }

}
