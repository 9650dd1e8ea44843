/*
 * Keeps download records in SQLite, in a single table keyed by download URL. saveDownloadData
 * inserts or replaces a record together with the route that started it. getDownloadData reads back
 * the records of one route in the order of their rowids. Both methods open the database on demand
 * and close it before returning.
 */
package com.briratec.yys.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download store: one record a download URL, with the route that started it. Each call
 * closes the database when it is done.
 */
public class DownloadDao extends SQLiteOpenHelper {

	public DownloadDao(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would leave the existing table as
		// it is.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// path is the primary key, so each download URL has at most one row; route is the only
		// integer column.
		db.execSQL("CREATE TABLE download (path TEXT PRIMARY KEY, id TEXT, name TEXT, image TEXT,"
				+ " package TEXT, size TEXT, version TEXT, route INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveDownloadData(DownloadData data, int route) {
		ContentValues values = new ContentValues();
		values.put("path", data.getDownloadPath());
		values.put("id", data.getDownloadId());
		values.put("name", data.getDownloadName());
		values.put("image", data.getDownloadImagePath());
		values.put("package", data.getDownloadPackage());
		values.put("size", data.getDownloadSize());
		values.put("version", data.getDownloadVersionName());
		values.put("route", route);
		// CONFLICT_REPLACE deletes any row with the same path and inserts the new one. A re-saved
		// URL therefore takes the new route and fields and gets a rowid that sorts after the older
		// rows.
		getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public List<DownloadData> getDownloadData(int route) {
		List<DownloadData> list = new ArrayList<DownloadData>();
		// The route is bound as text. The route column has INTEGER affinity, so the comparison
		// converts the text to a number and "1" matches route 1. Ordering by rowid gives insertion
		// order.
		try (Cursor cursor = getReadableDatabase().query("download", null, "route = ?",
				new String[] { String.valueOf(route) }, null, null, "rowid")) {
			while (cursor.moveToNext()) {
				// The constructor's sixth argument is the path column, which matches the order
				// used when DownloadData is built.
				list.add(new DownloadData(cursor.getString(cursor.getColumnIndexOrThrow("id")),
						cursor.getString(cursor.getColumnIndexOrThrow("name")),
						cursor.getString(cursor.getColumnIndexOrThrow("image")),
						cursor.getString(cursor.getColumnIndexOrThrow("package")),
						cursor.getString(cursor.getColumnIndexOrThrow("size")),
						cursor.getString(cursor.getColumnIndexOrThrow("path")),
						cursor.getString(cursor.getColumnIndexOrThrow("version"))));
			}
		}
		// The cursor is already closed by the try block, so closing the database here leaves
		// nothing open.
		close();
		return list;
	}
}
