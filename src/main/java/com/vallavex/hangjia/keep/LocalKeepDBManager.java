/*
 * Reads and writes saved-article rows for a given user id through one shared instance. Each method
 * opens its own DBHelper, runs one query or statement, and closes the cursor and database in
 * finally, so no connection is held between calls. Rows are matched by the two integer ids plus
 * user_id. The user id is bound as a parameter, while the ids are written into the SQL text.
 */
package com.vallavex.hangjia.keep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallavex.hangjia.dao.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalKeepDBManager {
	private static LocalKeepDBManager DBManager = null;
	private Context context;

	private LocalKeepDBManager(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept for the app's lifetime; context arguments on later
	 * calls are ignored.
	 */
	public static LocalKeepDBManager getInstance(Context context) {
		if (DBManager == null) {
			synchronized (LocalKeepDBManager.class) {
				if (DBManager == null) {
					DBManager = new LocalKeepDBManager(context);
				}
			}
		}
		return DBManager;
	}

	public List<KeepObject> getDBList(String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		List<KeepObject> DBlist = new ArrayList<KeepObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Rows come newest first by save time, and the loop reads the three selected columns
			// by index 0 to 2.
			String sql = "select "
					+ DBHelper_localKeep.BAIKE_ID
					+ "," + DBHelper_localKeep.WENZHANG_ID
					+ "," + DBHelper_localKeep.WENZHENG_TITLE
					+ " from " + DBHelper_localKeep.TABLE_NAME
					+ " where user_id=?"
					+ " order by time desc";
			// A null user_id is bound as the text "null", because String.valueOf turns null into
			// that string.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				KeepObject result = new KeepObject();
				result.setBaike_id(cursor.getInt(0));
				result.setWenzhang_id(cursor.getInt(1));
				result.setWenzhang_title(cursor.getString(2));
				DBlist.add(result);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();

		}
		return DBlist;
	}

	public void deleteDBItem(KeepObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "delete from " + DBHelper_localKeep.TABLE_NAME
					+ " where " + DBHelper_localKeep.BAIKE_ID + "='" + result.getBaike_id()
					+ "' and " + DBHelper_localKeep.WENZHANG_ID + "='" + result.getWenzhang_id()
					+ "' and user_id=?";
			// Removes every row matching both ids for this user; no match is not an error.
			db.execSQL(sql, new Object[] { String.valueOf(user_id) });
		} finally {
			db.close();
		}
	}

	public boolean insertToDB(KeepObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + DBHelper_localKeep.TABLE_NAME
					+ " where " + DBHelper_localKeep.BAIKE_ID + "='" + result.getBaike_id()
					+ "' and " + DBHelper_localKeep.WENZHANG_ID + "='" + result.getWenzhang_id()
					+ "' and user_id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			// A row with the same two ids for this user makes this return false without writing,
			// so repeated saves add no duplicates.
			if (cursor.getCount() != 0) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(DBHelper_localKeep.BAIKE_ID, result.getBaike_id());
			values.put(DBHelper_localKeep.WENZHANG_ID, result.getWenzhang_id());
			values.put(DBHelper_localKeep.WENZHENG_TITLE, result.getWenzhang_title());
			// The save time in milliseconds is what getDBList sorts by.
			values.put(DBHelper_localKeep.KEEP_TIME, System.currentTimeMillis());
			values.put("user_id", user_id);
			db.insert(DBHelper_localKeep.TABLE_NAME, DBHelper_localKeep.KEEP_TIME, values);
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

	}

	public boolean isKeepped(int bookid, int wenzhangid, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		// Returns true when at least one row matches both ids for this user.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + DBHelper_localKeep.TABLE_NAME
					+ " where " + DBHelper_localKeep.BAIKE_ID + "='" + bookid
					+ "' and " + DBHelper_localKeep.WENZHANG_ID + "='" + wenzhangid 
					+ "' and user_id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			if (cursor.getCount() != 0) {
				return true;
			} else {
				return false;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	public int getDBSize(String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + DBHelper_localKeep.TABLE_NAME + " where user_id =?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			// Counts all of this user's rows by reading the full result set rather than running a
			// count query.
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

}
