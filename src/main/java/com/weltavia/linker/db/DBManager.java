/*
 * Reads a country dialling-code table from a SQLite file bundled as a raw resource. On first use
 * the resource is copied to a fixed path under the app's data directory, then opened in the
 * requested mode. Each query opens the database, reads its rows, and closes both the cursor and
 * the database before returning. Country names come from the en_name or cn_name column, depending
 * on the stored is_chinese user setting.
 */
package com.weltavia.linker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weltavia.baseui.utils.HHFileUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.model.AreaPhoneListModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DBManager {

	private static DBManager manager = null;

	private static final String TAG = DBManager.class.getName();

	private static final String FILE_PATH = "/data/data/com.weltavia.linker/database";
	private static final String DB_PATH = "/data/data/com.weltavia.linker/database/lnk_country_code.db";
	private static final String DATABASE_NAME = "lnk_country_code.db";

	/**
	 * Lazy singleton; the context argument isn't stored, since each method takes its own context.
	 */
	public static DBManager getInstance(Context mContext) {
		if (manager == null) {
			manager = new DBManager();
		}
		return manager;
	}

	/**
	 * Creates the directory if it is missing, then writes the resource stream to
	 * FILE_PATH/DATABASE_NAME, which is the same file as DB_PATH.
	 */
	private void copyDBToSdCare(Context context) {
		InputStream inputStream = context.getResources().openRawResource(R.raw.lnk_country_code);

			File file = new File(FILE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			HHFileUtils.writeFileFromInputStream(inputStream, file.getAbsolutePath() + "/" + DATABASE_NAME);
	}

	/**
	 * Checks only that the file exists at DB_PATH; the context is not used.
	 */
	private boolean isDBExist(Context context){
		boolean result = false;
		File file = new File(DB_PATH);
		if(file.exists()){
			result = true;
		}
		return result;
	}

	/**
	 * Returns null when the file is absent; getDatabase copies it first so the file should exist
	 * by then.
	 */
	private SQLiteDatabase getSQLiteDatabase(Context context, boolean isReadOnly) {
		SQLiteDatabase database = null;
		boolean exist = isDBExist(context);
		if(exist){
			// NO_LOCALIZED_COLLATORS opens the file without Android's locale collator setup, which
			// the bundled database does not need.
			database = android.database.sqlite.SQLiteDatabase.openDatabase(DB_PATH, null, (isReadOnly ?
					SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE) | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return database;
	}

	private SQLiteDatabase getDatabase(Context context, boolean isReadOnly){
		// The copy happens only when the file is missing, so an already copied file is reused as
		// is.
		if(!isDBExist(context)){
			copyDBToSdCare(context);
		}
		return getSQLiteDatabase(context, isReadOnly);
	}

	public ArrayList<AreaPhoneListModel> getAreaPhoneList(Context context, boolean isReadOnly) {
		SQLiteDatabase database = getDatabase(context, isReadOnly);
		ArrayList<AreaPhoneListModel> arrayList = new ArrayList<>();

		String sql = "select * from lnk_country_code";
		Cursor cursor = database.rawQuery(sql, null);
		// An empty table skips the loop and yields an empty list.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AreaPhoneListModel model = new AreaPhoneListModel();
				model.setId(cursor.getString(cursor.getColumnIndex("id")));
				model.setIndex_name(cursor.getString(cursor.getColumnIndex("domain_code")));
				// "0" selects English names; any other stored value selects the Chinese column.
				if("0".equals(UserInfoUtils.getUserInfo(context, "is_chinese"))){
					model.setCountry_name(cursor.getString(cursor.getColumnIndex("en_name")));
				}else {
					model.setCountry_name(cursor.getString(cursor.getColumnIndex("cn_name")));
				}
				model.setPhone_code(cursor.getString(cursor.getColumnIndex("phone_code")));
				arrayList.add(model);
			}
		}
		cursor.close();
		database.close();
		return arrayList;
	}

	public AreaPhoneListModel getArea(Context context, String phoneCode, boolean isReadOnly) {
		SQLiteDatabase database = getDatabase(context, isReadOnly);
		ArrayList<AreaPhoneListModel> arrayList = new ArrayList<>();
		AreaPhoneListModel model = null;

		String sql = "select * from lnk_country_code where phone_code = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{phoneCode});
		Log.i("chh", "cursor==" + cursor.getCount());
		// Only the first matching row is read. A phone code with no row returns null, and both
		// branches close the cursor and the database.
		if (cursor.getCount() > 0 && cursor.moveToNext()) {
			 model = new AreaPhoneListModel();
			model.setId(cursor.getString(cursor.getColumnIndex("id")));
			model.setIndex_name(cursor.getString(cursor.getColumnIndex("domain_code")));
			if("0".equals(UserInfoUtils.getUserInfo(context, "is_chinese"))){
				model.setCountry_name(cursor.getString(cursor.getColumnIndex("en_name")));
			}else {
				model.setCountry_name(cursor.getString(cursor.getColumnIndex("cn_name")));
			}
			model.setPhone_code(cursor.getString(cursor.getColumnIndex("phone_code")));
			Log.i("chh", "countryName==" + model.getCountry_name());
			cursor.close();
			database.close();
		}else{
			cursor.close();
			database.close();
		}

		return model;
	}

}
