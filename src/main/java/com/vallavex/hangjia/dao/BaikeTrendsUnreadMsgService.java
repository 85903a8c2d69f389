/*
 * Reads and writes rows of baike_trends_unread_msg, keyed by the pair (user_id, baike_id). Each
 * call opens its own DBHelper, runs one statement and closes the database in a finally block, so
 * no connection is held between calls. To set a count, a caller must query first and then choose
 * insert or update, because insert does not replace an existing pair and update does not create a
 * missing one.
 */
package com.vallavex.hangjia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallavex.hangjia.model.BaikeTrendsUnreadMsg;

/**
 * The unread news count of each followed baike, per user (0 when logged out).
 */
public class BaikeTrendsUnreadMsgService {

    /**
     * Used only to build a new DBHelper on every call.
     */
    private Context context;

    public BaikeTrendsUnreadMsgService(Context context) {
        this.context = context;
    }

    /**
     * The row of this user and baike, or null when there is none yet.
     */
    public BaikeTrendsUnreadMsg query(long userId, int baikeId) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The composite primary key allows at most one matching row, so only the first row is
            // read.
            cursor = db.rawQuery("select user_id,baike_id,unread_msg_count from "
                    + DBHelper.TABLE_BAIKE_TRENDS_UNREAD_MSG + " where user_id=? and baike_id=?",
                    new String[] { String.valueOf(userId), String.valueOf(baikeId) });
            if (cursor.moveToFirst()) {
                BaikeTrendsUnreadMsg btum = new BaikeTrendsUnreadMsg();
                btum.user_id = cursor.getLong(0);
                btum.baike_id = cursor.getInt(1);
                btum.unread_msg_count = cursor.getInt(2);
                return btum;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closed even when the query throws, after the cursor that reads from it.
            db.close();
        }
    }

    public void insert(BaikeTrendsUnreadMsg msg) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", msg.user_id);
            values.put("baike_id", msg.baike_id);
            values.put("unread_msg_count", msg.unread_msg_count);
            // If the (user_id, baike_id) pair already exists, SQLiteDatabase.insert returns -1
            // instead of throwing, and the stored count stays as it was.
            db.insert(DBHelper.TABLE_BAIKE_TRENDS_UNREAD_MSG, null, values);
        } finally {
            db.close();
        }
    }

    public void update(BaikeTrendsUnreadMsg msg) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("unread_msg_count", msg.unread_msg_count);
            // Only the count is written; if the pair has no row yet, zero rows match and nothing
            // is created.
            db.update(DBHelper.TABLE_BAIKE_TRENDS_UNREAD_MSG, values, "user_id=? and baike_id=?",
                    new String[] { String.valueOf(msg.user_id), String.valueOf(msg.baike_id) });
        } finally {
            db.close();
        }
    }

}
