/*
 * Creates the four tables the first time baike.db is opened and rebuilds them when DB_VERSION
 * rises. The dao services build a new DBHelper on every call, so they all share this one database
 * file.
 */
package com.vallavex.hangjia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "baike.db" with every table of the app: the saved articles (localkeep) and the
 * third-party accounts (thirdparty), both kept per user_id, and the tables of
 * UserLasttimeService and BaikeTrendsUnreadMsgService.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "baike.db";
    /**
     * Raising this runs onUpgrade, which drops every table, so saved articles, accounts, last
     * times and unread counts are all lost.
     */
    private static final int DB_VERSION = 1;

    /**
     * Package-private so the dao services in this package can name the tables in their SQL.
     */
    static final String TABLE_USER_LASTTIME = "user_lasttime";
    static final String TABLE_BAIKE_TRENDS_UNREAD_MSG = "baike_trends_unread_msg";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is TEXT in localkeep and thirdparty but INTEGER in the two tables below.
        db.execSQL("CREATE TABLE localkeep (time INTEGER, bkid INTEGER, wzid INTEGER, title TEXT, user_id TEXT);");
        db.execSQL("CREATE TABLE thirdparty (id INTEGER, name TEXT, access_token_time INTEGER, access_token TEXT, "
                + "access_token_life INTEGER, binding_state INTEGER, be_used INTEGER, username TEXT, userurl TEXT, "
                + "icon INTEGER, uid TEXT, user_id TEXT);");
        db.execSQL("CREATE TABLE " + TABLE_USER_LASTTIME
                + " (user_id INTEGER PRIMARY KEY, lasttime_index INTEGER, lasttime_notice INTEGER);");
        // The composite key makes each user and baike pair unique, and BaikeTrendsUnreadMsgService
        // relies on this to read a single row.
        db.execSQL("CREATE TABLE " + TABLE_BAIKE_TRENDS_UNREAD_MSG
                + " (user_id INTEGER, baike_id INTEGER, unread_msg_count INTEGER, PRIMARY KEY (user_id, baike_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS localkeep");
        db.execSQL("DROP TABLE IF EXISTS thirdparty");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LASTTIME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BAIKE_TRENDS_UNREAD_MSG);
        onCreate(db);
    }

}
