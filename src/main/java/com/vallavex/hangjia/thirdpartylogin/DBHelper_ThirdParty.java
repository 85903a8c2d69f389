/*
 * SQLiteOpenHelper for the thirdparty table, which stores one row per login platform. It holds
 * platform state (token, token time and life, binding and usage flags) and that platform's user
 * fields. Column names are package-visible constants so other classes in this package can build
 * queries with them.
 */
package com.vallavex.hangjia.thirdpartylogin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于存储第三方登录的表
 */
final class DBHelper_ThirdParty extends SQLiteOpenHelper {
	private static final String DB_NAME = "baike.db";
	/** 数据库版本号 **/
	private static final int DB_VERSION = 1;	
	/** 数据库表名 **/
	static final String TABLE_NAME = "thirdparty";
	static final String ID = "id";
	/** 平台信息 **/
	static final String NAME = "name";
	static final String ACCESS_TOKEN_TIME = "access_token_time";
	static final String ACCESS_TOKEN = "access_token";
	static final String ACCESS_TOKEN_LIFE = "access_token_life";
	static final String BINDING_STATE = "binding_state";
	static final String BE_USED = "be_used";
	/** 用户信息 **/
	static final String USER_NAME = "username";
	static final String USER_SELF_URL = "userurl";
	static final String ICON_IMG = "icon";
	static final String UID = "uid";

	DBHelper_ThirdParty(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. id is a plain INTEGER with no
		// PRIMARY KEY or UNIQUE constraint, so rows with the same id can coexist.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID
				+ " INTEGER, " + NAME + " TEXT, " + ACCESS_TOKEN_TIME + " INTEGER, "
				+ ACCESS_TOKEN + " TEXT, " + ACCESS_TOKEN_LIFE + " INTEGER, "
				+ BINDING_STATE + " INTEGER, " + BE_USED + " INTEGER, " + USER_NAME
				+ " TEXT, " + USER_SELF_URL + " TEXT, " + ICON_IMG
				+ " INTEGER, " + UID + " TEXT );");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored row on an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
