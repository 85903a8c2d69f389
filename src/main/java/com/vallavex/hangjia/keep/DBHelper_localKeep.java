/*
 * Opens the SQLite file and holds the table and column names that LocalKeepDBManager builds its
 * queries from. Creating the database builds one table with a save time, two integer ids and a
 * title. Any version change drops and recreates that table.
 */
package com.vallavex.hangjia.keep;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DBHelper_localKeep extends SQLiteOpenHelper {

	private static final String DB_NAME = "baike.db";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open.
	 */
	private static final int DB_VERSION = 1;
	static final String TABLE_NAME = "localkeep";
	static final String BAIKE_ID = "bkid";
	static final String WENZHANG_ID = "wzid";
	static final String WENZHENG_TITLE = "title";
	static final String KEEP_TIME = "time";
	
	DBHelper_localKeep(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+TABLE_NAME+" ("
				+KEEP_TIME+" INTEGER, "
				+BAIKE_ID+" INTEGER, "
				+WENZHANG_ID+" INTEGER, "
				+WENZHENG_TITLE+" TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: every stored row is lost and the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

}
