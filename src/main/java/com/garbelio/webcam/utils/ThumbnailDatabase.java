/*
 * Opens the thumbs.db SQLite database through SQLiteOpenHelper and, on first creation, builds a
 * single thumbs table. Each row is keyed by a unique path and holds a blob plus last_seen and
 * first_missing dates. Full auto-vacuum is set on every open.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ThumbnailDatabase extends SQLiteOpenHelper {
	public static final int VERSION = 0;

	@Override
	public final void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Set in onConfigure, which runs before onCreate, because SQLite only applies an
		// auto_vacuum change before any table exists.
		db.execSQL("PRAGMA auto_vacuum = FULL;");
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		SqlBuilder builder = new SqlBuilder();
		builder.sql.append(" CREATE");
		builder.sql.append(" TABLE ");
		builder.sql.append("thumbs");
		SqlBuilder.SqlTableBuilder table = new SqlBuilder.SqlTableBuilder(builder);
		table.column("_id", "INTEGER PRIMARY KEY NOT NULL");
		table.column("path", "TEXT NOT NULL UNIQUE");
		table.column("blob", "BLOB NOT NULL");
		table.column("last_seen", "DATE NOT NULL");
		table.column("first_missing", "DATE DEFAULT NULL");
		table.builder.sql.append(" )");
		SqlBuilder statement = table.builder;
		// Terminate the statement only once
		if (!statement.terminated) {
			statement.sql.append(';');
			statement.terminated = true;
		}
		db.execSQL(statement.sql.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public ThumbnailDatabase(Context context) {
		// SQLiteOpenHelper compares this version number, 1, with the file's version to choose
		// onCreate or onUpgrade; with onUpgrade empty, raising it leaves existing tables
		// unchanged.
		super(context, "thumbs.db", null, 1);
	}
}
