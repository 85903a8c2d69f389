package com.vallavex.hangjia.thirdpartylogin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallavex.hangjia.dao.DBHelper;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-user rows of the thirdparty table, keyed by user_id plus platform id. Every method opens its
 * own helper and closes the database in finally, so no connection outlives a call.
 */
public class ThirdPartyDBManager {

	private Context 						context;
	private static ThirdPartyDBManager 		DBManager = null;

	private ThirdPartyDBManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static ThirdPartyDBManager getInstance(Context context) {
		if (DBManager == null)
			synchronized (ThirdPartyDBManager.class) {
				if (DBManager == null) {
					DBManager = new ThirdPartyDBManager(context);
				}
			}
		return DBManager;
	}
	
	/**
	 * All rows for the user in id order, including the icon resource id; an empty list if the user
	 * has none.
	 */
	public List<ThirdPartyShowObject> getInforDBList(String user_id){
		DBHelper helper = new DBHelper(context);
		List<ThirdPartyShowObject> DBlist = new ArrayList<ThirdPartyShowObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select id,name,binding_state,username,userurl,icon from thirdparty where user_id=? order by id asc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				ThirdPartyShowObject result = new ThirdPartyShowObject();
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setBinding_state(cursor.getInt(2));
				result.setUsername(cursor.getString(3));
				result.setUserurl(cursor.getString(4));
				result.setIcon(cursor.getInt(5));
				DBlist.add(result);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return DBlist;
	}
	
	/**
	 * Same ordering as getInforDBList, but only rows whose binding_state is 1.
	 */
	public List<ThirdPartySendObject> getSendDBList(String user_id){
		DBHelper helper = new DBHelper(context);
		List<ThirdPartySendObject> DBlist = new ArrayList<ThirdPartySendObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select id,name,access_token,access_token_life,access_token_time,username,binding_state,be_used,uid from thirdparty where user_id=? and binding_state='1' order by id asc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				ThirdPartySendObject result = new ThirdPartySendObject();
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setAccess_token(cursor.getString(2));
				result.setAccess_token_life(cursor.getLong(3));
				result.setAccess_token_time(cursor.getLong(4));
				result.setUsername(cursor.getString(5));
				result.setBinding_state(cursor.getInt(6));
				result.setBe_used(cursor.getInt(7));
				result.setUid(cursor.getString(8));
				DBlist.add(result);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return DBlist;
	}
	
	
	/**
	 * Marks the row bound (binding_state 1). An update that matches no user_id and id pair changes
	 * nothing, so the row must already exist, for example from insertBasic.
	 */
	public void updateLoginDBItem(ThirdPartyLoginObject result,String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?"
					+ ", access_token_time=?, binding_state='1', uid=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()), String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()), String.valueOf(result.getUid()), String.valueOf(user_id), String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}
	
	/**
	 * Writes the same columns as updateLoginDBItem, but leaves binding_state at 0. It does not
	 * write username or userurl.
	 */
	public void updateQQDBItem(ThirdPartyLoginObject result,String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?"
					+ ", access_token_time=?, binding_state='0', uid=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()), String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()), String.valueOf(result.getUid()), String.valueOf(user_id), String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}
	
	/**
	 * Clears the token, expiry and profile columns and sets be_used to 1. After this, isHaveData
	 * reports false for the row.
	 */
	public void updateUnBindingDBItem(int id,String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set access_token='', access_token_life='', access_token_time='', binding_state='0', be_used='1', username='', userurl='' where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(user_id), String.valueOf(id) });
		} finally {
			db.close();
		}
	}
	
	/**
	 * Like updateLoginDBItem, and also stores the remote username and profile url.
	 */
	public void updateBindingDBItem(ThirdPartyBindingObject result,String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?"
					+ ", access_token_time=?, binding_state='1', username=?"
					+ ", userurl=?, uid=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()), String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()), String.valueOf(result.getUsername()),
					String.valueOf(result.getUserurl()), String.valueOf(result.getUid()), String.valueOf(user_id), String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}
	
	public void updateBe_UsedState(int id,int be_usedState,String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set be_used=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(be_usedState), String.valueOf(user_id), String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts only when no row exists for this user_id and id, so repeated calls never duplicate a
	 * platform. Returns whether a row was added.
	 */
	public boolean insertBasicToDB(ThirdBasicInsertObject result,String user_id) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(result.getId()) });
			if (cursor.getCount() != 0) {
				return false;
			} else {
				ContentValues values = new ContentValues();
				values.put("user_id", user_id);
				values.put("id", result.getId());
				values.put("name", result.getName());
				values.put("be_used", result.getBe_used());
				values.put("binding_state", result.getBinding_state());
				values.put("icon", result.getIcon());
				db.insert("thirdparty", null, values);
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}
	
	/**
	 * Seeds platform ids 0 to 4 for the user. Existing rows are left as they are, so repeating
	 * this never overwrites stored tokens.
	 */
	public void insertBasic(String user_id){
		insertBasicToDB(new ThirdBasicInsertObject(0, "新浪微博", 0, 1, R.drawable.xinlang_icon),user_id);
		insertBasicToDB(new ThirdBasicInsertObject(1, "QQ", 0, 1, R.drawable.tengxun_icon),user_id);
		insertBasicToDB(new ThirdBasicInsertObject(2, "人人开放社区", 0, 1, R.drawable.renren_icon),user_id);
		insertBasicToDB(new ThirdBasicInsertObject(3, "腾讯微博", 0, 1, R.drawable.tengxun_icon),user_id);
		insertBasicToDB(new ThirdBasicInsertObject(4, "网易微博", 0, 1, R.drawable.wangyi_icon),user_id);
	}
	
	/**
	 * Row count for the user. It is 5 after insertBasic when the user had no rows before.
	 */
	public int getDBSize(String user_id) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from thirdparty where user_id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			return cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}
	
	/**
	 * True only when a row exists and its access_token is neither null nor empty.
	 */
	public boolean isHaveData(int id,String user_id) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select access_token from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			if (cursor.moveToNext()) {
				if (!TextUtils.isEmpty(cursor.getString(0))) {
					return true;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return false;
	}

	/**
	 * access_token_time is in milliseconds and access_token_life in seconds, so the age is divided
	 * by 1000 first. Example: a token stored 7,200,000 ms ago has an age of 7200 s, which is past
	 * due with a life of 3600. With no row this returns false.
	 */
	public boolean isPastDue(int id,String user_id) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select access_token_life,access_token_time from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			while (cursor.moveToNext()) {
				long access_token_life = cursor.getLong(0);
				long access_token_time = cursor.getLong(1);
				// Integer division drops the fraction. An age of 3600.9 s counts as 3600, which is
				// not yet past a 3600 s life.
				long cha = (System.currentTimeMillis() - access_token_time) / 1000;
				if (cha > access_token_life)
					return true;
				else
					return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return false;
	}
	
	/**
	 * True when there is no token or the token has not expired; false only for a stored token that
	 * has expired. The database is opened twice, once per check.
	 */
	public boolean isShouldShouquanAndGetUserInfor(int id,String user_id){
		if (!isHaveData(id,user_id) || !isPastDue(id,user_id))
			return true;
		return false;
	}
	
	/**
	 * Returns the uid of the first matching row, or null when the user has no row for this
	 * platform.
	 */
	public String getUid(int id,String user_id) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select uid from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			while (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return null;
	}
	
	
	/**
	 * Returns rows that are both bound and in use (be_used 1). Expired rows are dropped from the
	 * result and written back as be_used 2, binding_state 0, so later calls no longer return them.
	 */
	public List<ThirdPartySendObject> getSendPartyList(String user_id){
		DBHelper helper = new DBHelper(context);
		List<ThirdPartySendObject> DBlist = new ArrayList<ThirdPartySendObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = null;
		try {
			String sql = "select " +
				   			"id,name,access_token,access_token_life,access_token_time,username,binding_state,be_used,uid " +
				   		 "from thirdparty " +
				   		 "where " +
				   		 	"user_id=? and " +
				   		 	"binding_state" + "='1' and " + "be_used" + "='1'" +
				   			" order by " + "id" + " asc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			F.out("搜索结果=="+cursor.getCount());
			while (cursor.moveToNext()) {
				ThirdPartySendObject result = new ThirdPartySendObject();
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setAccess_token(cursor.getString(2));
				result.setAccess_token_life(cursor.getLong(3));
				result.setAccess_token_time(cursor.getLong(4));
				result.setUsername(cursor.getString(5));
				result.setBinding_state(cursor.getInt(6));
				result.setBe_used(cursor.getInt(7));
				result.setUid(cursor.getString(8));
				DBlist.add(result);
			}
			
			F.out("个数=="+DBlist.size());
			// Removing through the iterator avoids the ConcurrentModificationException that
			// list.remove inside the loop would raise.
			Iterator<ThirdPartySendObject> iterator = DBlist.iterator();
			while (iterator.hasNext()) {
				ThirdPartySendObject obj = iterator.next();
				// Same test as isPastDue: elapsed milliseconds divided by 1000, compared with a
				// life in seconds.
				boolean isPastDue =((System.currentTimeMillis() - obj.getAccess_token_time()) / 1000 > obj.getAccess_token_life()) ? true : false;
				F.out("过期状态==="+isPastDue);
				if(isPastDue){
					iterator.remove();
					String sql_update = "update " +
											"thirdparty " +
										"set " +
											"be_used" + "='2', " +
											"binding_state" + "='0' " +
										"where " +
											"user_id=? and " +
											"id" + "=?";
					db.execSQL(sql_update, new Object[] { String.valueOf(user_id), String.valueOf(obj.getId()) });
				}
			}
			
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		F.out("最终个数=="+DBlist.size());
		return DBlist;
	}
	
	/**
	 * Logging only; nothing is changed.
	 */
	public void showBindingState(String user_id){
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select " +
							"name" + "," +
							"binding_state" + " " +
						"from " +
							"thirdparty" + " " +
						"where " +
							"user_id" + "=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String binding_state = cursor.getInt(1)+"";
				F.out("绑定状态："+name+"="+binding_state);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}

}
