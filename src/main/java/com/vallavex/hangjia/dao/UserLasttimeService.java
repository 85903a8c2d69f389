/*
 * Keeps one row per user_id in user_lasttime, where user_id is the primary key. Like the other dao
 * services, it opens a fresh DBHelper on every call and closes the database before returning, even
 * on failure. Once a row exists, nothing here changes its times.
 */
package com.vallavex.hangjia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallavex.hangjia.model.UserLasttime;

/**
 * The row of each user (0 when logged out) holding when the index and the notices last looked
 * for news, in seconds.
 */
public class UserLasttimeService {

    private Context context;

    public UserLasttimeService(Context context) {
        this.context = context;
    }

    /**
     * The user's row, or null when there is none yet.
     */
    public UserLasttime query(long userId) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select user_id,lasttime_index,lasttime_notice from "
                    + DBHelper.TABLE_USER_LASTTIME + " where user_id=?",
                    new String[] { String.valueOf(userId) });
            // user_id is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                UserLasttime ul = new UserLasttime();
                ul.user_id = cursor.getLong(0);
                ul.lasttime_index = cursor.getLong(1);
                ul.lasttime_notice = cursor.getLong(2);
                return ul;
            }
            return null;
        } finally {
            // The cursor stays null if rawQuery throws, hence the check before closing it.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    public void insert(UserLasttime userLasttime) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", userLasttime.user_id);
            values.put("lasttime_index", userLasttime.lasttime_index);
            values.put("lasttime_notice", userLasttime.lasttime_notice);
            // For a user_id that already has a row, the key conflict makes insert return -1
            // without throwing, so the older times are kept.
            db.insert(DBHelper.TABLE_USER_LASTTIME, null, values);
        } finally {
            db.close();
        }
    }

}
