/*
 * Defines the SQLite schema for the five tables of the local database file and opens it through
 * the Android helper. Table and column names for three of the tables come from the public static
 * strings in NoDisturbDao, ShieldDao and ToTopDao, so changing one of those strings changes the
 * schema too. getInstance hands out one shared helper that is created on the first call. The
 * framework runs onCreate, which executes all five CREATE statements, the first time it opens a
 * database file that does not exist yet.
 */
package com.weltavia.linker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LinkerDBHelper extends SQLiteOpenHelper {
	// 名称
	public static final String DB_NAME = "linker.db";
	/**
	 * Version handed to SQLiteOpenHelper; a higher value makes the framework call onUpgrade on
	 * devices that hold a file at an older version.
	 */
	private static final int DATABASE_VERSION = 1;
	// 联系人表
	private static final String CONTACTS_TABLE_CREAT = "CREATE TABLE "
			+ "contacts_list" + " (" + "friend_id" + " TEXT PRIMARY KEY, "
			+ "friend_nickname" + " TEXT, " + "friend_avatar" + " TEXT, "
			+ "mark" + " TEXT, " + "is_teacher" + " TEXT, " + "first_letter"
			+ " TEXT, " + "type" + " TEXT" + ");";
	// 免打扰
	private static final String DISTURB_TABLE_CREAT = "CREATE TABLE "
			+ NoDisturbDao.TABLE_NAME
			+ " ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NoDisturbDao.NO_DISTURB_USER_ID + " TEXT, "
			+ NoDisturbDao.NO_DISTURB_FROM + " TEXT, "
			+ NoDisturbDao.NO_DISTURB_CHAT_TYPE + " TEXT, "
			+ NoDisturbDao.NO_DISTURB_TYPE + " TEXT" + ");";
	// 屏蔽
	private static final String SHIELD_TABLE_CREAT = "CREATE TABLE "
			+ ShieldDao.TABLE_NAME
			+ " ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, " + ShieldDao.SHIELD_USER_ID
			+ " TEXT, " + ShieldDao.SHIELD_USER_AVATAR + " TEXT, "
			+ ShieldDao.SHIELD_USER_NICKNAME + " TEXT, "
			+ ShieldDao.SHIELD_USER_CREATE_AT + " TEXT" + ");";
	// 置顶
	private static final String TOP_TABLE_CREAT = "CREATE TABLE "
			+ ToTopDao.TABLE_NAME
			+ " ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ToTopDao.TO_TOP_USER_ID + " TEXT, "
			+ ToTopDao.TO_TOP_FRIEND_ID + " TEXT"
			+ ");";
	/**
	 * Keyed by the group id column; every column, counts and timestamps included, is declared
	 * TEXT.
	 */
	private static final String GROUP_TABLE_CREAT =
			"CREATE TABLE group_list (gropu_id TEXT PRIMARY KEY, name TEXT, description TEXT, notice TEXT, em_id TEXT, category TEXT, allow_tourist TEXT, condition TEXT, avatar TEXT, update_at TEXT, max TEXT, allow_invites TEXT, count TEXT, cover TEXT, user_typ TEXT, create_at TEXT);";
	private Context context;

	/**
	 * Shared instance returned by getInstance.
	 */
	private static LinkerDBHelper instance;

	public LinkerDBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		Log.i("cyb", "LinkerDBHelper");
		this.context = context;
	}

	/**
	 * Only the context passed on the first call is kept; later calls return the existing helper
	 * and ignore their argument.
	 */
	public static LinkerDBHelper getInstance(Context context) {
		Log.i("cyb", "LinkerDBHelper getInstance");
		if (instance == null) {
			instance = new LinkerDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table references another, so the order of these statements does not matter.
		db.execSQL(CONTACTS_TABLE_CREAT);
		db.execSQL(DISTURB_TABLE_CREAT);
		db.execSQL(SHIELD_TABLE_CREAT);
		db.execSQL(TOP_TABLE_CREAT);
		db.execSQL(GROUP_TABLE_CREAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
