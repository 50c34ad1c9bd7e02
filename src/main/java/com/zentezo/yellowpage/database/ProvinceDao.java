/*
 * Reads and writes the SQLite table provinceTable through one writable database taken from
 * DatabaseHelper when the singleton is first built. saveProvinces clears the table inside a
 * transaction and then writes each entity, calling hasProvince to choose between an insert and an
 * update keyed on the exact province name. queryProvinceId does a substring match on the name and
 * returns the province_id of the first row in province_id order. queryProvincesByMunicipality maps
 * every matching row to a ProvinceEntity. Failures are caught and printed, so callers get null, an
 * empty or partial list, or a rolled-back save instead of an exception.
 */
package com.zentezo.yellowpage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public final class ProvinceDao {

    /**
     * Stays null until the first getInstance call. After that it holds the one object built with
     * the first caller's Context.
     */
    private static ProvinceDao instance = null;
    /**
     * Opened once in the constructor and shared by every query and write here, including the
     * transactions.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    private ProvinceDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(this.context);
        database = helper.getWritableDatabase();
    }

    /**
     * A context passed after the first call is ignored, because the existing instance is returned
     * unchanged.
     */
    public static ProvinceDao getInstance(Context context) {
        if (instance == null) {
            instance = new ProvinceDao(context);
        }
        return instance;
    }

    /**
     * 是否包含相同的信息
     */
    private boolean hasProvince(String provinceName) {
        // This becomes true once any row with exactly this name has a non-empty _id. Two rows with
        // the same name still just give true.
        boolean hasFlag = false;
        String[] columns = {"_id"};
        String[] ids = {provinceName};
        // The match is exact equality on province_name, unlike the LIKE match in queryProvinceId,
        // so the insert-or-update choice in saveProvinces depends on the full name.
        SQLiteDatabase db = database; String table = "provinceTable"; String [] columnsa = columns;String whereClause = "province_name=?";String [] whereArgsa = ids;
        Cursor cursor = SQLiteInstrumentation.query(db, table, columnsa, whereClause, whereArgsa, null, null, null);
        while (cursor.moveToNext()) {
            String province_id = cursor.getString(cursor.getColumnIndex("_id"));
            if (!TextUtils.isEmpty(province_id)) {
                hasFlag = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return hasFlag;
    }

    /**
     * 根据城市名字查询省/直辖市id
     */
    public final String queryProvinceId(String province_name) {

        // This stays null when nothing matches or the query throws.
        String province_id = null;
        Cursor cursor = null;
        try {

            String[] provinceColumns = {"_id", "province_name", "province_id", "province_isMunicipality"};
            String provinceWhere = "province_name like ?";
            // The % wrappers make this a substring match, so an argument of "Bei" matches every
            // name containing it. Any % or _ inside the argument also acts as a wildcard.
            String[] provinceWhereArgs = {"%" + province_name + "%"};
            // Ordering by province_id decides which row is taken when several names contain the
            // argument.
            SQLiteDatabase db = database; String table = "provinceTable"; String [] columns = provinceColumns;String whereClause = provinceWhere;String [] whereArgs = provinceWhereArgs;String groupBy = null;String having = null;String orderBy = "province_id";
            cursor = SQLiteInstrumentation.query(db, table, columns, whereClause, whereArgs, groupBy, having, orderBy);
            // The body runs at most once: moveToFirst moves to the first row and break leaves the
            // loop, so only that row's id is returned.
            while (cursor.moveToFirst()) {
                province_id = cursor.getString(cursor.getColumnIndex("province_id"));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return province_id;
    }

    /**
     * 按是否直辖市查询省份列表
     */
    public final ArrayList<ProvinceEntity> queryProvincesByMunicipality(int isMunicipality) {

        ArrayList<ProvinceEntity> data = new ArrayList<ProvinceEntity>();
        Cursor cursor = null;
        // setTransactionSuccessful is reached only if the whole loop finishes. The endTransaction
        // call in finally closes the transaction on every path, after the cursor is closed.
        database.beginTransaction();
        try {
            String[] provinceColumns = {"_id", "province_name", "province_id", "province_isMunicipality"};
            // The int is bound as its decimal string, so 1 becomes "1".
            String[] provinceWhereArgs = {String.valueOf(isMunicipality)};
            String provinceWhere = "province_isMunicipality=?";
            SQLiteDatabase db = database; String table = "provinceTable"; String [] columns = provinceColumns;String whereClause = provinceWhere;String [] whereArgs = provinceWhereArgs;String groupBy = null;String having = null;String orderBy = "province_id";
            cursor = SQLiteInstrumentation.query(db, table, columns, whereClause, whereArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                int province_id = cursor.getInt(cursor.getColumnIndex("province_id"));
                String province_name = cursor.getString(cursor.getColumnIndex("province_name"));
                ProvinceEntity province = new ProvinceEntity();
                province.setProvinceId(province_id);
                province.setName(province_name);
                // This value is taken from the argument, not read from the province_isMunicipality
                // column.
                province.setMunicipality(isMunicipality);
                data.add(province);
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

        return data;
    }

    /**
     * 清空省份表后逐条写入，同名省份则更新
     */
    public final void saveProvinces(ArrayList<ProvinceEntity> provinceList) {
        // The table is cleared inside the transaction, so a failure later in this method
        // restores the old rows.
        database.beginTransaction();
        try {
            // db is declared as SQLiteDatabase, so the instanceof test holds whenever it is
            // non-null. In that case the SQLiteInstrumentation call is the one that runs.
            SQLiteDatabase db = database; String table = "provinceTable";if (!(db instanceof SQLiteDatabase)) {
                db.delete(table, null, null);
            } else {
                SQLiteInstrumentation.delete(db, table, null, null);
            }
            // A null list throws here and the delete is rolled back. Iterating a copy keeps the
            // loop unaffected by changes to the caller's list.
            ArrayList<ProvinceEntity> entities = new ArrayList<ProvinceEntity>(provinceList);

            for (ProvinceEntity entity : entities) {

                // This lookup runs inside the same transaction, so it sees the delete above and
                // the rows inserted earlier in this loop. It therefore returns true only for a
                // name that repeats an earlier entry in the list.
                if (!hasProvince(entity.getName())) {
                    // Values are bound by position against the table's column order. The first
                    // column gets null, then come id, name and municipality, and the last two
                    // columns stay null.
                    SQLiteDatabase db2 = database; String sql = "INSERT INTO provinceTable VALUES(null,?,?,?,null,null)";Object[] bindArgs = new Object[]{entity.getProvinceId(), entity.getName(), entity.getMunicipality()};if (!(db2 instanceof SQLiteDatabase)) {
                        db2.execSQL(sql, bindArgs);
                    } else {
                        SQLiteInstrumentation.execSQL(db2, sql, bindArgs);
                    }
                } else {
                    // A repeated name updates only the id and municipality of the existing row.
                    // With two entries named X, one row remains and it carries the later entry's
                    // values.
                    ContentValues values = new ContentValues();
                    values.put("province_id", entity.getProvinceId());
                    values.put("province_isMunicipality", entity.getMunicipality());
                    SQLiteDatabase db2 = database; String table1 = "provinceTable";String whereClause1 = "province_name=?";String[] whereArgs1 = new String[]{entity.getName()};if (!(db2 instanceof SQLiteDatabase)) {
                        db2.update(table1, values, whereClause1, whereArgs1);
                    } else {
                        SQLiteInstrumentation.update(db2, table1, values, whereClause1, whereArgs1);
                    }
                }

            }
            // Any exception skips this line, so endTransaction rolls back the delete and every
            // insert and update from this call.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            database.endTransaction();
        }
    }
}
