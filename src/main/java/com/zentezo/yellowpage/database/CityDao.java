/*
 * Reads and upserts rows of cityTable through one writable database from DatabaseHelper, using a
 * lazily created single instance bound to the first Context passed. saveCities inserts cities
 * whose name is new and updates the rows of cities already stored, matching on name. The lookups
 * map between provinces, cities, ids and names. Only getCitiesByProvince and saveCities open
 * transactions.
 */
package com.zentezo.yellowpage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CityEntity;

import java.util.ArrayList;

/**
 * 城市表的读写
 *
 */
public final class CityDao {
    private static CityDao instance=null;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    private CityDao(Context context){
        this.context=context;
        this.dbHelper=DatabaseHelper.getInstance(this.context);
        this.database=dbHelper.getWritableDatabase();
    }
    /**
     * Later calls ignore their context and return the instance built on the first call.
     */
    public static CityDao getInstance(Context context){
        if(instance==null)
            instance=new CityDao(context);
        return instance;
    }

    /**
     * The int is bound as text, so province 11 becomes "11". Rows are ordered by city_id, and each
     * entity takes provinceId from the argument. Errors are swallowed, and the result then holds
     * the cities read before the failure.
     */
    public ArrayList<CityEntity> getCitiesByProvince(int provinceId){
        ArrayList<CityEntity> cities=new ArrayList<CityEntity>();
        Cursor cursor=null;
        this.database.beginTransaction();
        try{
            cursor=database.query("cityTable",new String[]{"_id","city_name",
                    "city_id","city_regionCode"},"province_id=?",
                    new String[]{provinceId+""} ,null,null, "city_id");
            while(cursor.moveToNext()){
                String city_name=cursor.getString(cursor.getColumnIndex("city_name"));
                int city_id=cursor.getInt(cursor.getColumnIndex("city_id"));
                int city_regionCode=cursor.getInt(cursor.getColumnIndex("city_regionCode"));

                CityEntity city=new CityEntity();
                city.setName(city_name);
                city.setCityId(city_id);
                city.setRegionCode(city_regionCode);
                city.setProvinceId(provinceId);

                cities.add(city);
            }
            this.database.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null)
                cursor.close();
            this.database.endTransaction();
        }
        return cities;
    }
    /**
     * Returns the province_id of the first row whose city_id matches, read as a String. It returns
     * null when nothing matches or the query throws.
     */
    public String getProvinceIdByCityId(String cityId) {
        String provinceId = null;
        Cursor cursor = null;
        try {
            cursor = database.query("cityTable",
                    new String[] { "_id",
                            "province_id" },
                    "city_id=?", new String[] { cityId },
                    null, null, null);
            if (cursor.moveToFirst()) {
                provinceId = cursor
                        .getString(cursor
                                .getColumnIndex("province_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return provinceId;
    }
    /**
     * Matches by substring: "Su" becomes "%Su%", and any % or _ in cityName also act as wildcards.
     * Without an ORDER BY, the first returned match decides. Exceptions are not caught here and
     * reach the caller, and the result is null when nothing matches.
     */
    public String getCityIdByName(String cityName) {
        String city_id = null;
        Cursor c = database
                .query("cityTable", new String[]{"_id", "city_id"}, "city_name like ?", new String[]{"%" + cityName + "%"}, null, null, null);
        if (c.moveToFirst()) {
            city_id = c.getString(c.getColumnIndex("city_id"));
        }
        if (c != null) {
            c.close();
        }
        return city_id;
    }
    /**
     * True when at least one row has exactly this name and a non-empty _id.
     */
    private boolean cityExists(String cityName) {
        String exist_id = null;
        Cursor c = database.query("cityTable",
                new String[] { "_id" },
                "city_name=?", new String[] { cityName },
                null, null, null);
        boolean exists = false;
        while (c.moveToNext()) {
            exist_id = c.getString(c.getColumnIndex("_id"));
            if (!TextUtils.isEmpty(exist_id)) {
                exists = true;
            }
        }
        if (c != null) {
            c.close();
        }
        return exists;
    }

    /**
     * Inserts or updates each city by name inside one transaction. An exception rolls back every
     * change made by this call.
     */
    public void saveCities(ArrayList<CityEntity> cities) {
        // 遍历传入列表的副本
        ArrayList<CityEntity> cs = new ArrayList<CityEntity>(cities);
        this.database.beginTransaction();
        try {
            for (CityEntity city : cs) {
                // Every existing row with the same name is updated, so duplicate names all receive
                // the same province, id and region code.
                if (!cityExists(city.getName())) {
                    // The positional insert assumes the columns are ordered as auto _id, city_id,
                    // name, region code, province_id, then two columns left null.
                    database.execSQL("INSERT INTO cityTable VALUES(null,?,?,?,?,null,null)", new Object[] {
                            city.getCityId(), city.getName(),
                            city.getRegionCode(), city.getProvinceId() });
                } else {
                    ContentValues values = new ContentValues();
                    values.put("province_id",
                            city.getProvinceId());
                    values.put("city_id", city.getCityId());
                    values.put("city_regionCode",
                            city.getRegionCode());
                    database.update("cityTable", values,
                            "city_name=?",
                            new String[] { city.getName() });
                }
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }
}
