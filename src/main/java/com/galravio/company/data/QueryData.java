/*
 * Keeps login history in an SQLite table User, one row per account. insert writes with
 * replace-on-conflict, so logging in again with an account overwrites its row and refreshes its
 * time. select returns rows newest first as JSON strings. Both methods open and close the database
 * themselves and take the table name from the caller.
 */
package com.galravio.company.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravio.personal.application.TrackingConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录历史：保存在 TrackingConfig.bycl_db，按账号去重，新的在前
 */
public class QueryData extends SQLiteOpenHelper {

	public QueryData(Context context) {
		super(context, TrackingConfig.bycl_db, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account primary key is what makes a replace act as an update of that account's row.
		db.execSQL("CREATE TABLE IF NOT EXISTS User (account TEXT PRIMARY KEY, pwd TEXT, invite TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存一次成功的登录 */
	public void insert(String table, String account, String pwd, String invite) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("invite", invite);
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		// Replace deletes the clashing row and inserts a new one, so the stored time is always
		// that of the latest login.
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** 历史记录，每条为 JSON {account, pwd, invite} */
	public List<String> select(String table) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { "account", "pwd", "invite" }, null, null, null, null,
				"time DESC");
		try {
			while (cursor.moveToNext()) {
				JSONObject object = new JSONObject();
				object.put("account", cursor.getString(0));
				object.put("pwd", cursor.getString(1));
				object.put("invite", cursor.getString(2));
				list.add(object.toString());
			}
		} catch (JSONException e) {
			// A JSON failure ends the loop early; the rows built so far are still returned.
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}
}
