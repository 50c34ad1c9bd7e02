/*
 * Maps rows of the UserRunStep SQLite table, whose schema comes from createTable with start_time
 * as the primary key. saveDB writes the current values, and getNoUpdateList reads a user's rows
 * with is_upload equal to 0 back into objects through the private cursor constructor.
 */
package com.dalletix.motionkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SPCMotionStep {

    private static final String TABLE_NAME = "UserRunStep";
    /**
     * 用户id
     */
    private int user_id;
    /**
     * 开始时间
     */
    private long start_time;
    /**
     * 运动步数
     */
    private int step_num;
    /**
     * 结束时间
     */
    private int finish_time;
    /**
     * 消耗卡路里
     */
    private int use_calorie;
    /**
     * 消耗时间单位（s）
     */
    private int use_time;
    /**
     * 是否上传
     */
    private int is_upload;

    /**
     * Expects the cursor to be positioned on a row that has all seven columns, as getNoUpdateList
     * supplies.
     */
    private SPCMotionStep(Cursor cursor) {
        user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
        start_time = cursor.getInt(cursor.getColumnIndex("start_time"));
        step_num = cursor.getInt(cursor.getColumnIndex("step_num"));
        finish_time = cursor.getInt(cursor.getColumnIndex("finish_time"));
        use_calorie = cursor.getInt(cursor.getColumnIndex("use_calorie"));
        use_time = cursor.getInt(cursor.getColumnIndex("use_time"));
        is_upload = cursor.getInt(cursor.getColumnIndex("is_upload"));
    }

    public SPCMotionStep() {

    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getStep_num() {
        return step_num;
    }

    public void setStep_num(int step_num) {
        this.step_num = step_num;
    }

    public int getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(int finish_time) {
        this.finish_time = finish_time;
    }

    public int getUse_calorie() {
        return use_calorie;
    }

    public void setUse_calorie(int use_calorie) {
        this.use_calorie = use_calorie;
    }

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public int getIs_upload() {
        return is_upload;
    }

    public void setIs_upload(int is_upload) {
        this.is_upload = is_upload;
    }


    /**
     * It picks replace or insert depending on whether any row with is_upload 0 exists, for any
     * user. replace deletes a row with the same start_time and writes the new one; insert leaves
     * an existing row in place and returns -1. For example, with an unsent row at start_time 100,
     * saving start_time 100 with 500 steps overwrites it. If every row is marked uploaded, the
     * same save is rejected.
     */
    public void saveDB(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("start_time", start_time);
        values.put("user_id", user_id);
        values.put("step_num", step_num);
        values.put("finish_time", finish_time);
        values.put("use_calorie", use_calorie);
        values.put("use_time", use_time);
        values.put("is_upload", is_upload);
        Cursor cursor = database.query(TABLE_NAME, null, "is_upload=?", new String[]{"0"}, null, null, null, null);
        if (cursor.moveToFirst()) {
            database.replace(TABLE_NAME, null, values);
        } else {
            database.insert(TABLE_NAME, null, values);
        }
    }

    public static List<SPCMotionStep> getNoUpdateList(SQLiteDatabase database, int user_id) {
        List<SPCMotionStep> list = new ArrayList<>();
        // The user id is bound as a string parameter; the int column affinity lets SQLite compare
        // it as a number.
        Cursor cursor = database.query(TABLE_NAME, null, "is_upload=? AND user_id=?", new String[]{"0", String.valueOf(user_id)}, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new SPCMotionStep(cursor));
        }
        return list;
    }

    public static String createTable() {
        // start_time is the primary key, so the table holds at most one row per start time.
        return "create table "+TABLE_NAME+"("
                + " start_time int NOT NULL PRIMARY KEY,"
                + "user_id int,"
                + " step_num int,"
                + "finish_time int,"
                + "use_calorie int,"
                + "use_time int,"
                + "is_upload int)";
    }
}
