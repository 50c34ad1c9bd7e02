/*
 * Defines the schema of the encrypted SQLCipher contact database: member and department tables
 * with indexes, a per-user key record table, group tables, and a view joining members to their
 * department. Creation runs every statement in order, while upgrade adds the group tables for
 * databases older than version 6 and then adds the two T9 columns to member_info.
 */
package com.bramero.vwechat.ui.address.weixin.db;

import android.content.Context;

import com.bramero.vwechat.NotProguard;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@NotProguard
public class DatabaseWeixin extends SQLiteOpenHelper {
    public static final String WEINXIN_DB = "11.sqlite";
    /**
     * The schema version at which my_group and group_member were introduced; onUpgrade creates
     * them only for older databases.
     */
    private static final int VERSION_MY_GROUP = 6;
    
    // 11.sqlite创建member_info、enterprise_info和user_aes_record表
    private final String[] tableStatements = {
            "CREATE TABLE member_info(id TEXT PRIMARY KEY ,orgNum TEXT,partName TEXT,telNum TEXT,memberName TEXT,shortNum TEXT,spell TEXT,firstSpell TEXT,activation TEXT,duty TEXT,sex TEXT,email TEXT,jobNum TEXT,avatar TEXT,clique TEXT,sort INTEGER,reserveField1 TEXT, reserveField2 TEXT,reserveField3 TEXT,reserveField4 TEXT,reserveField5 TEXT,reserveField6 TEXT,reserveField7 TEXT,reserveField8 TEXT,reserveField9 TEXT, reserveField10 TEXT,roleAuth INTEGER,visitAuth INTEGER,corpId TEXT,actTime TEXT,T9ALL TEXT,T9FIRST TEXT);",

            "CREATE TABLE enterprise_info(id TEXT PRIMARY KEY ,orgNum TEXT,partName TEXT,partFullName TEXT,sort INTEGER,corpId TEXT,actTime TEXT,personNum INTEGER);",

            "CREATE TABLE user_aes_record(id INTEGER PRIMARY KEY ,telNum TEXT,aesKey TEXT,saveTime TEXT);"
        };


    private final String[] indexStatements = {
            "CREATE INDEX IF NOT EXISTS member_info_idx1 ON member_info(telNum);",
            "CREATE INDEX IF NOT EXISTS member_info_idx2 ON member_info(orgNum);",
            "CREATE INDEX IF NOT EXISTS member_info_idx3 ON member_info(sort);"
    };

    /**
     * The inner join drops any member whose orgNum matches no enterprise_info id, so such members
     * are absent from the view.
     */
    private final String myView = "CREATE VIEW IF NOT EXISTS VIEW_MEMBER_ENTERPRISE AS SELECT m.id as id,telNum,e.partName as partName,memberName,shortNum,spell,firstSpell,duty,sex,email,jobNum,avatar,m.orgNum as orgNum,m.clique as clique,roleAuth,visitAuth,partFullName,m.corpId as corpId FROM member_info m inner join enterprise_info e on m.orgNum = e.id";
        //我的群组相关表
    private final String[] CREATE_MY_GROUP = new String[]{

            "CREATE TABLE my_group(id integer PRIMARY KEY AUTOINCREMENT,createUserId VARCHAR,groupId VARCHAR,roleId VARCHAR, groupName VARCHAR, type integer, serverTime VARCHAR,announcementTime VARCHAR, avatar VARCHAR, announcement Text, groupMembers Text, taskId VARCHAR,deptId VARCHAR)",

                //myGroup群组成员
                "CREATE TABLE group_member(id integer PRIMARY KEY AUTOINCREMENT,groupId VARCHAR,roleId VARCHAR,memberId VARCHAR)"
    };


    /**
     * Version used by the name-only constructor; moving from 6 to 7 goes through onUpgrade and
     * adds the T9 columns.
     */
    private static final int VERSION = 7;

    public DatabaseWeixin(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public DatabaseWeixin(Context context, String name, int version) {
        this(context, name, null, version);
    }
    
    public DatabaseWeixin(Context context, String name) {
		this(context, name, VERSION);
	}

    /**
     * Tables are created before the indexes and the view because both refer to member_info and
     * enterprise_info.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : tableStatements) {
            db.execSQL(sql);
        }
        for (String sql : indexStatements) {
            db.execSQL(sql);
        }

        for (String sql : CREATE_MY_GROUP){
            db.execSQL(sql);
        }
        //创建VIEW_MEMBER_ENTERPRISE
        db.execSQL(myView);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    	// Databases created before version 6 lack the group tables, so they are created here
    	// before the common column changes.
    	if (oldVersion < VERSION_MY_GROUP) {
            for (String sql : CREATE_MY_GROUP){
                db.execSQL(sql);
            }
        }

        // These run on every upgrade whatever oldVersion is.
        db.execSQL("ALTER TABLE member_info ADD T9ALL text;");
        db.execSQL("ALTER TABLE member_info ADD T9FIRST text;");

        
    }

}
