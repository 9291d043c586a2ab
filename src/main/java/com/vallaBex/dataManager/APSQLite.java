/*
 * Stores two kinds of local SQLite data: records of app-update operations (time, type, version,
 * size) and saved login accounts. The private constructor opens the default database through
 * openDB, which first tries a direct read-write open and falls back to APSQLiteHelper, whose
 * onCreate builds the update-record table. Update records go from AppUpdateStaticInfo into
 * ContentValues on write and come back from a Cursor on read. The account methods use a
 * short-lived instance that closes the default database, reopens under a given name, creates the
 * account table if needed, reads or writes, then closes. Account values come from fields of the
 * ApplePay singleton.
 */
package com.vallaBex.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vallaBex.APAcctountInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.entity.AppUpdateStaticInfo;

import java.io.File;
import java.util.Vector;

public class APSQLite {
	/**
	 * Created on the first shareInstance call and returned by every later call.
	 */
	private static APSQLite instance = null;

	// 账号和个人信息相关
	static final String FIELD_VERSION = "Version";
	static final String FIELD_UIN = "Uin";
	static final String FIELD_PWD = "Pwd";
	static final String FIELD_AUTO_LOGIN = "AutoLogin";
	static final String FIELD_SAVE_PWD = "SavePwd";
	static final String FIELD_LOGIN_TIME = "LoginTime";
	private static final String DB_NAME = "ApplePay.db";
	private static final String DB_ACCOUNT_INFO_TABLE = "AccountInfoTable";

	/**
	 * Handle used by every query; set either by the direct open in exist or by the helper in
	 * openDB.
	 */
	private SQLiteDatabase m_db;

	/**
	 * Set only when openDB falls back to the helper, so closeDB does nothing for a handle opened
	 * directly by exist.
	 */
	private APSQLiteHelper sqliteHelper;

	public class APSQLiteHelper extends SQLiteOpenHelper {

		public APSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the update-record table is created here; the account table is created on demand
			// by CreateAccountTable.
			db.execSQL(CREATE_UPDATEVERSION_INFOS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Only the step from version 1 to 2 is handled, and it only drops the two tables; any
			// other version pair leaves the schema as it is.
			if (oldVersion == 1 && newVersion == 2) {
				Log.d("ApplePay", "onUpgrade : drop UserInfoTable");
				try {
					db.execSQL("DROP TABLE IF EXISTS UserInfoTable");
					db.execSQL("DROP TABLE IF EXISTS " + UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME);
				} catch (SQLException e) {
					Log.d("APSQLite", String.valueOf(e));
				}
			}
		}
	}

	/**
	 * Passed to the helper; a database file holding a lower version triggers onUpgrade when
	 * opened.
	 */
	private final int DB_VERSION = 2;

	private class UpdateVersionStaticDBConstant {
		public static final String UPDATEVERSION_INFOS_TABLE_NAME = "updateversion_infos_table";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_OPRATION_TIME = "opration_time";// long
		public static final String COLUMN_OPRATION_TYPE = "opration_type";// int
		public static final String COLUMN_VERSION = "app_version";
		public static final String COLUMN_VERSION_SIZE = "app_size";
	}

	/**
	 * opration_type has TEXT affinity, but it is written as an int and read back with getInt,
	 * which converts the stored text.
	 */
	private static final String CREATE_UPDATEVERSION_INFOS_TABLE = "CREATE TABLE " + UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME
			+ "(" + UpdateVersionStaticDBConstant.COLUMN_ID + " INTEGER PRIMARY KEY," + UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME
			+ " LONG," + UpdateVersionStaticDBConstant.COLUMN_OPRATION_TYPE + " TEXT," + UpdateVersionStaticDBConstant.COLUMN_VERSION + " TEXT,"
			+ UpdateVersionStaticDBConstant.COLUMN_VERSION_SIZE + " LONG" + ")";

	private APSQLite() {
		openDB(DB_NAME);
	}

	/**
	 * Stamps the current time, so both insert and update set opration_time to now. _id is not put,
	 * so an insert lets SQLite assign it. Returns null for a null info.
	 */
	public ContentValues getUpdateStaticInfoContentValues(AppUpdateStaticInfo info) {
		if (info == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME, System.currentTimeMillis());
		values.put(UpdateVersionStaticDBConstant.COLUMN_OPRATION_TYPE, info.getOpration_type());
		values.put(UpdateVersionStaticDBConstant.COLUMN_VERSION, info.getVersionCode());
		values.put(UpdateVersionStaticDBConstant.COLUMN_VERSION_SIZE, info.getVersionSize());
		return values;
	}

	/**
	 * Expects the cursor on a row that has all five columns, as select * gives; getColumnIndex
	 * returns -1 for a column that is absent.
	 */
	public AppUpdateStaticInfo getUpdateStaticInfo(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		AppUpdateStaticInfo info = new AppUpdateStaticInfo();
		info.set_id(cursor.getLong(cursor.getColumnIndex(UpdateVersionStaticDBConstant.COLUMN_ID)));
		info.setOpration_time(cursor.getLong(cursor.getColumnIndex(UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME)));
		info.setOpration_type(cursor.getInt(cursor.getColumnIndex(UpdateVersionStaticDBConstant.COLUMN_OPRATION_TYPE)));
		info.setVersionCode(cursor.getString(cursor.getColumnIndex(UpdateVersionStaticDBConstant.COLUMN_VERSION)));
		info.setVersionSize(cursor.getLong(cursor.getColumnIndex(UpdateVersionStaticDBConstant.COLUMN_VERSION_SIZE)));
		return info;
	}

	/**
	 * 新增
	 * 
	 * @param info
	 * @return
	 */
	public long addUpdateStaticInfo(AppUpdateStaticInfo info) {
		if (info == null) {
			return -1;
		}
		// insert returns the new row id, or -1 on failure, and that value goes straight to the
		// caller.
		return m_db.insert(UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME, null, getUpdateStaticInfoContentValues(info));
	}

	/**
	 * 更新
	 * 
	 * @param info
	 */
	public void updateStaticInfo(AppUpdateStaticInfo info) {
		if (info != null) {
			// Matches the row on info's _id, so info should come from a read that filled it in; if
			// no row matches, nothing changes.
			m_db.update(UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME, getUpdateStaticInfoContentValues(info),
					UpdateVersionStaticDBConstant.COLUMN_ID + "=?", new String[] { info.get_id() + "" });
		}
	}

	/**
	 * 获取对应版本的最近一次操作
	 * 
	 * @param versionCode
	 * @return
	 */
	public AppUpdateStaticInfo getLastIOpration(String versionCode) {
		AppUpdateStaticInfo info = null;
		// Descending time order with limit 1 picks the newest record for that version.
		String sql = "select * from " + UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME + " where "
				+ UpdateVersionStaticDBConstant.COLUMN_VERSION + " =? order by " + UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME
				+ " desc limit 1";
		// For a String argument String.valueOf(null) gives "null", so a null versionCode only
		// matches a stored "null".
		Cursor c = m_db.rawQuery(sql, new String[] { String.valueOf(versionCode) });
		if (c != null && c.moveToFirst()) {
			info = getUpdateStaticInfo(c);
		}
		if (c != null) {
			c.close();
		}
		return info;
	}

	/**
	 * 判断在一段时间内是否填写过取消更新的原因
	 * 
	 * @param period
	 * @param fre
	 * @return
	 */
	public boolean checkCanelInPeriod(long period, int fre) {
		boolean flag = false;
		long now = System.currentTimeMillis();
		long recent = now - period;
		// Treats fre of 0 as 1. Example: period 3600000, fre 3 reads up to the 3 newest records
		// from the last hour. With only 2 records it returns false. With 3 records and none of
		// type 1 it returns true. If any of the 3 has type 1 it returns false.
		if (fre == 0) {
			fre = 1;
		}
		String sql = "select * from " + UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME + "  where "
				+ UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME + " >= " + recent + " order by " + UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME
				+ " desc limit " + fre;
		// recent is a long joined into the SQL text rather than bound as an argument.
		Cursor c = m_db.rawQuery(sql, null);
		int count = c.getCount();
		// LIMIT keeps count at most fre, so this holds only when exactly fre records fall inside
		// the window.
		if (count >= fre) {
			flag = true;
			if (c != null && c.moveToFirst()) {
				do {
					AppUpdateStaticInfo info = getUpdateStaticInfo(c);
					if (info.getOpration_type() == 1) {
						flag = false;
						break;
					}
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} else {
			flag = false;
			c.close();
		}
		return flag;
	}

	/**
	 * 根据版本号查询操作类型为1的最早一次记录
	 * 
	 * @param versionCode
	 * @return
	 */
	public AppUpdateStaticInfo getUpdateStaticInfoByVersion(String versionCode) {
		AppUpdateStaticInfo info = null;
		// Ascending time order, and only the first row is read, so this returns the earliest
		// type-1 record.
		String sql = "select * from " + UpdateVersionStaticDBConstant.UPDATEVERSION_INFOS_TABLE_NAME + " where " + UpdateVersionStaticDBConstant.COLUMN_VERSION
				+ " = ? and " + " opration_type =1 order by " + UpdateVersionStaticDBConstant.COLUMN_OPRATION_TIME;
		Cursor c = m_db.rawQuery(sql, new String[] { String.valueOf(versionCode) });
		if (c != null && c.moveToFirst()) {
			info = getUpdateStaticInfo(c);
		}
		if (c != null) {
			c.close();
		}
		return info;
	}

	/**
	 * The database is opened with the context from ApplePay.GetInstance().
	 */
	public static APSQLite shareInstance(Context contxt) {
		if (instance == null) {
			instance = new APSQLite();
		}
		return instance;
	}

	public void saveUserInfo(String dbPwd) {
		// The constructor opens the default database first; closing and reopening under dbPwd
		// sends the account write to that file.
		APSQLite db = new APSQLite();
		db.closeDB();
		db.openDB(dbPwd);
		db.saveAccount();
		db.closeDB();
	}

	/**
	 * Returns at once when ApplePay has no current account. The match compares account strings
	 * against getAccount's rows, and getAccount reads at most five, so an account stored past the
	 * fifth row is not matched and gets inserted.
	 */
	private void saveAccount() {
		boolean canUpdate = false;
		try {
			ApplePay upp = ApplePay.GetInstance();
			if (upp.m_account == null) {
				return;
			}

			if (CreateAccountTable()) {
				for (APAcctountInfo info : getAccount()) {
					canUpdate = canUpdate || upp.m_account.equals(info.m_account);
				}

				if (canUpdate) {
					UpdateAccount();
				} else {
					InsertAccount();
				}
			}
		} catch (SQLException e) {
			Log.e("APSQLite", String.valueOf(e));
		}
	}

	// Insert Info to Table
	private void InsertAccount() {
		ApplePay upp = ApplePay.GetInstance();
		ContentValues values = new ContentValues();

		// Every insert uses id 0 in the table's INTEGER PRIMARY KEY, the same row DeleteAccount
		// removes.
		values.put("id", 0);
		values.put(FIELD_AUTO_LOGIN, upp.m_autoAuth ? 1 : 0);
		values.put(FIELD_PWD, upp.m_password);
		values.put(FIELD_SAVE_PWD, upp.m_savePassword ? 1 : 0);
		values.put(FIELD_UIN, upp.m_account);

		try {
			m_db.insert(DB_ACCOUNT_INFO_TABLE, null, values);
		} catch (SQLException e) {
			Log.e("APSQLite", String.valueOf(e));
		}
	}

	public void DeleteAccount() {
		// Deletes only the row with id 0, the id that InsertAccount writes.
		String sql = "delete from " + DB_ACCOUNT_INFO_TABLE + " where id = 0 ";

		try {
			m_db.execSQL(sql);
		} catch (SQLiteException e) {
			Log.e("deleteAccount", String.valueOf(e));
		}
	}

	// Update account information
	private void UpdateAccount() {
		ApplePay upp = ApplePay.GetInstance();
		String where = FIELD_UIN + " = ?";

		ContentValues values = new ContentValues();
		values.put(FIELD_AUTO_LOGIN, upp.m_autoAuth ? 1 : 0);
		values.put(FIELD_PWD, upp.m_password);
		values.put(FIELD_SAVE_PWD, upp.m_savePassword ? 1 : 0);
		values.put(FIELD_UIN, upp.m_account);

		try {
			// Rows are matched on Uin against the current account, and the same Uin is written
			// back.
			m_db.update(DB_ACCOUNT_INFO_TABLE, values, where, new String[] { String.valueOf(ApplePay.GetInstance().m_account) });
		} catch (SQLException e) {
			Log.e("APSQLite", String.valueOf(e));
		}
	}

	/**
	 * Returns true when no file exists at the path; otherwise returns what delete reports.
	 */
	public static boolean DeleteDb(String strDbFullPath) {
		File file = new File(strDbFullPath);
		if (file.exists()) {
			return file.delete();
		}
		return true;
	}

	/**
	 * strGUID is used as the database name; the result is empty when the table cannot be created.
	 */
	public static Vector<APAcctountInfo> getAccounts(String strGUID) {
		Vector<APAcctountInfo> vector = new Vector<APAcctountInfo>();

		APSQLite db = new APSQLite();
		db.closeDB();
		db.openDB(strGUID);

		if (db.CreateAccountTable()) {
			vector = db.getAccount();
		}
		db.closeDB();
		return vector;
	}

	// Read saved accounts from table
	private Vector<APAcctountInfo> getAccount() {
		Vector<APAcctountInfo> accounts = new Vector<APAcctountInfo>();
		Cursor cursor = null;
		try {
			cursor = m_db.query(DB_ACCOUNT_INFO_TABLE, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				int iCount = 0;

				// 历史账号最多显示5个
				if (cursor.getCount() > 5) {
					iCount = 5;
				} else {
					iCount = cursor.getCount();
				}

				// The query has no ordering, so the first rows in table order are read. Example:
				// with 8 stored rows, 5 accounts are returned.
				cursor.moveToFirst();
				for (int i = 0; i < iCount; i++) {

					APAcctountInfo info = new APAcctountInfo();
					info.m_account = cursor.getString(cursor.getColumnIndex(FIELD_UIN));
					info.m_pwd = cursor.getString(cursor.getColumnIndex(FIELD_PWD));

					// Any stored value above 0 reads as true.
					info.m_savePwd = cursor.getInt(cursor.getColumnIndex(FIELD_SAVE_PWD)) > 0;
					info.m_autoLogin = cursor.getInt(cursor.getColumnIndex(FIELD_AUTO_LOGIN)) > 0;

					accounts.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and the accounts read before it are still returned.
			Log.e("APSQLite", String.valueOf(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}

	// Create account table
	private boolean CreateAccountTable() {
		// IF NOT EXISTS leaves an existing table and its rows unchanged, so this can run before
		// each account read or write.
		String ACCOUNTINFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_ACCOUNT_INFO_TABLE + " (ID INTEGER PRIMARY KEY, " + FIELD_UIN
				+ " VARCHAR(50), " + FIELD_PWD + " VARCHAR(50), " + FIELD_SAVE_PWD + " INTEGER, " + FIELD_AUTO_LOGIN + " INTEGER" + ")";
		boolean ret = false;
		try {
			m_db.execSQL(ACCOUNTINFO_TABLE_CREATE);
			ret = true;
		} catch (SQLException e) {
			Log.e("APSQLite", String.valueOf(e));
		}
		return ret;
	}

	private boolean exist(String strGUID) {
		boolean opened = true;
		try {
			// Opens DB_NAME as a path, read-write. On success m_db is set and openDB skips the
			// helper; any exception makes this return false.
			m_db = SQLiteDatabase.openDatabase(DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			opened = false;
		}
		return opened;
	}

	private void openDB(String strDbPath) {
		if (exist(strDbPath)) {
			return;
		}

		// getWritableDatabase creates the file, running onCreate, or upgrades it as DB_VERSION
		// requires.
		sqliteHelper = new APSQLiteHelper(ApplePay.GetInstance().GetContext(), strDbPath, null, DB_VERSION);
		m_db = sqliteHelper.getWritableDatabase();
	}

	public void closeDB() {
		if (sqliteHelper != null) {
			sqliteHelper.close();
		}
	}

}
