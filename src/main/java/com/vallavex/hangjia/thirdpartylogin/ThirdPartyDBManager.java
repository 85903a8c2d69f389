/*
 * Stores, per app user, one thirdparty row for each linked platform with its token, token
 * lifetime, save time, uid, binding state and be_used flag, and answers queries about them. A
 * single shared instance keeps the first Context it receives. Every method opens a fresh DBHelper,
 * runs its statements and closes cursor and database in a finally block, so no connection outlives
 * a call. Rows are keyed by user_id plus id: insertBasic seeds ids 0 to 4, and the update methods
 * change them in place. Expiry compares access_token_time in milliseconds with access_token_life
 * in seconds, both in isPastDue and in getSendPartyList.
 */
package com.vallavex.hangjia.thirdpartylogin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vallavex.hangjia.dao.DBHelper;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 三方登录数据库
 */
public class ThirdPartyDBManager {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static ThirdPartyDBManager DBManager = null;
	private Context context;

	private ThirdPartyDBManager(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked creation: only the first call builds the instance, and later calls return it
	 * while ignoring their context argument.
	 */
	public static ThirdPartyDBManager getInstance(Context context) {
		if (DBManager == null) {
			synchronized (ThirdPartyDBManager.class) {
				if (DBManager == null) {
					DBManager = new ThirdPartyDBManager(context);
				}
			}
		}
		return DBManager;
	}

	// 获得当前用户的所有第三方平台信息
	public List<ThirdPartyShowObject> getInforDBList(String user_id) {
		// Returns every row of the user, bound or not, in ascending id order; no match gives an
		// empty list.
		SQLiteOpenHelper helper = new DBHelper(context);
		List<ThirdPartyShowObject> DBlist = new ArrayList<ThirdPartyShowObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;

		try {
			String sql = "select id,name,binding_state,username,userurl,icon from thirdparty where user_id=? order by id asc";
			// String.valueOf turns a null user_id into the text 'null' rather than failing.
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
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return DBlist;
	}

	// 获得发送微博列表
	public List<ThirdPartySendObject> getSendDBList(String user_id) {
		// Unlike getSendPartyList, this keeps bound rows whatever their be_used value and does not
		// check expiry.
		SQLiteOpenHelper helper = new DBHelper(context);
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
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return DBlist;
	}

	/**
	 * Stores a new token for an existing row and marks it bound; if no row exists for this user_id
	 * and id, the update changes nothing and creates nothing.
	 */
	public void updateLoginDBItem(ThirdPartyLoginObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?, access_token_time=?"
					+ ", binding_state='1', uid=? where user_id=? and id=?";
			// Each value passes through String.valueOf, so a null token or uid is written as the
			// text 'null'.
			db.execSQL(sql, new Object[] {
					String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUid()),
					String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the same columns as updateLoginDBItem but sets binding_state to '0', so the row keeps
	 * a token yet stays out of the bound lists.
	 */
	public void updateQQDBItem(ThirdPartyLoginObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?, access_token_time=?"
					+ ", binding_state='0', uid=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] {
					String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUid()),
					String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}

	// 更新解绑
	public void updateUnBindingDBItem(int id, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			// Empties the token fields and the display name and URL, sets binding_state to '0' and
			// be_used back to '1'; isHaveData then reports no token for the row.
			String sql = "update thirdparty set access_token='', access_token_life='', access_token_time='', binding_state='0', be_used='1', username='', userurl='' where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(user_id), String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	/**
	 * Like updateLoginDBItem, but also writes the display name and profile URL.
	 */
	public void updateBindingDBItem(ThirdPartyBindingObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "update thirdparty set access_token=?, access_token_life=?, access_token_time=?"
					+ ", binding_state='1', username=?, userurl=?, uid=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] {
					String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUsername()),
					String.valueOf(result.getUserurl()),
					String.valueOf(result.getUid()),
					String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}

	// 更新be_used状态
	public void updateBe_UsedState(int id, int be_usedState, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// be_used takes the given number as is; getSendPartyList returns only rows holding '1'
			// and writes '2' for expired ones.
			String sql = "update thirdparty set be_used=? where user_id=? and id=?";
			db.execSQL(sql, new Object[] { String.valueOf(be_usedState),
					String.valueOf(user_id), String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	// 每次插入,如果id中存在的话，不做操作；不存在就插入，并返回true或false
	public boolean insertBasicToDB(ThirdBasicInsertObject result, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;

		try {
			String sql = "select * from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id),
					String.valueOf(result.getId()) });
			if (cursor.getCount() != 0)
				return false;

			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("id", result.getId());
			values.put("name", result.getName());
			values.put("be_used", result.getBe_used());
			values.put("binding_state", result.getBinding_state());
			values.put("icon", result.getIcon());

			db.insert("thirdparty", null, values);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return true;
	}

	/**
	 * Seeds the five platform rows with ids 0 to 4; insertBasicToDB skips ids already present, so
	 * calling this again leaves existing rows as they are.
	 */
	public void insertBasic(String user_id) {

		// 注：id不能重复
		insertBasicToDB(new ThirdBasicInsertObject(0, "新浪微博", 0, 1, R.drawable.xinlang_icon),
				user_id);
		insertBasicToDB(new ThirdBasicInsertObject(1, "QQ", 0, 1, R.drawable.tengxun_icon),
				user_id);
		insertBasicToDB(new ThirdBasicInsertObject(2, "人人开放社区", 0, 1, R.drawable.renren_icon),
				user_id);
		insertBasicToDB(new ThirdBasicInsertObject(3, "腾讯微博", 0, 1, R.drawable.tengxun_icon),
				user_id);
		insertBasicToDB(new ThirdBasicInsertObject(4, "网易微博", 0, 1, R.drawable.wangyi_icon),
				user_id);
	}

	// 获得当前用户的记录数
	public int getDBSize(String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		int dbSize = 0;
		try {
			String sql = "select * from thirdparty where user_id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			dbSize = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return dbSize;
	}

	// 判断数据库是否有access_token
	public boolean isHaveData(int id, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		boolean haveData = false;
		try {
			String sql = "select access_token from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id),
					String.valueOf(id) });
			if (cursor.moveToNext()) {
				if (!TextUtils.isEmpty(cursor.getString(0))) {
					haveData = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return haveData;
	}

	// 判断access_token是否过期
	public boolean isPastDue(int id, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		boolean isPastDue = false;
		try {
			String sql = "select access_token_life,access_token_time from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id),
					String.valueOf(id) });
			// Only the first row is read; the break ends the loop after it.
			while (cursor.moveToNext()) {
				long life = cursor.getLong(0);
				long savetime = cursor.getLong(1);
				long currenttime = System.currentTimeMillis(); // 系统时间
				long passtime = (currenttime - savetime) / 1000;
				if (passtime > life) {
					isPastDue = true;
				} else {
					isPastDue = false;
				}
				break;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return isPastDue;
	}

	// 判断是否需要跳转授权页面,并获得用户信息
	public boolean isShouldShouquanAndGetUserInfor(int id, String user_id) {
		// Results: no stored token gives true, a stored token past due gives true, and a stored
		// token still in date gives false.
		if (!isHaveData(id, user_id)) {
			// 第一次绑定，必须授权和获得用户信息
			return true;
		} else {
			if (isPastDue(id, user_id)) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 获得当前id的uid
	public String getUid(int id, String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		String uid = null;
		try {
			String sql = "select uid from thirdparty where user_id=? and id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id),
					String.valueOf(id) });
			while (cursor.moveToNext()) {
				uid = cursor.getString(0);
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return uid;
	}

	// 当前可用且在有效期内的发送对象,同时将过期的点可用性切换
	public List<ThirdPartySendObject> getSendPartyList(String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		List<ThirdPartySendObject> DBlist = new ArrayList<ThirdPartySendObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select id,name,access_token,access_token_life,access_token_time,username,binding_state,be_used,uid from thirdparty where user_id=?"
					+ " and "
					+ "binding_state"
					+ "='1' and "
					+ "be_used"
					+ "='1' order by "
					+ "id" + " asc";

			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			F.out("搜索结果==" + cursor.getCount());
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

			F.out("个数==" + DBlist.size());
			boolean isPastDue = false;
			// Removal goes through the Iterator, because removing from DBlist directly while
			// iterating would throw ConcurrentModificationException.
			Iterator<ThirdPartySendObject> iterator = DBlist.iterator();
			while (iterator.hasNext()) {
				ThirdPartySendObject obj = iterator.next();
				long life = obj.getAccess_token_life();
				long savetime = obj.getAccess_token_time();
				long currenttime = System.currentTimeMillis(); // 系统时间
				// Same rule as isPastDue: elapsed seconds must exceed the lifetime, e.g. a token
				// saved 3,601 s ago with a life of 3,600 is removed.
				long passtime = (currenttime - savetime) / 1000;
				if (passtime > life) {
					isPastDue = true;
				} else {
					isPastDue = false;
				}
				F.out("过期状态===" + isPastDue);
				if (isPastDue) {
					iterator.remove();
					String sql_update = "update thirdparty set be_used='2', binding_state='0' where user_id=?"
						+ " and "
						+ "id"
						+ "=?";
					// Each expired row gets its own update, keyed by user_id and id.
					db.execSQL(sql_update, new Object[] { String.valueOf(user_id),
							String.valueOf(obj.getId()) });
				}
			}
			

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		F.out("最终个数==" + DBlist.size());
		return DBlist;

	}

	// 输出绑定状态
	public void showBindingState(String user_id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select name,binding_state from thirdparty where user_id=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			while (cursor.moveToNext()) {
				F.out("绑定状态：" + cursor.getString(0) + "=" + cursor.getInt(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
}
