/*
 * Keeps cached text in a one-table SQLite database and opens and closes the database on every
 * call. insertCache adds only a key that is not yet present, upDateCache changes only one that is,
 * and getContent reads either back. A caller must therefore know whether a key exists before
 * choosing between the two writes.
 */
package com.example.panpass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A key -> string cache, one row per key.
 */
public class DBHelperManager {

    private static final String TABLE = "cache";

    private final DBHelper helper;

    public DBHelperManager(Context context) {
        helper = new DBHelper(context);
    }

    public void insertCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("content", value);
        SQLiteDatabase db = helper.getWritableDatabase();
        // cache_key is the primary key, so SQLite rejects an insert for an existing key. insert
        // reports this by returning -1 instead of throwing, and the old content stays.
        db.insert(TABLE, null, values);
        db.close();
    }

    /** The cached text for key, "" when there is none. */
    public String getContent(String key) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select content from " + TABLE + " where cache_key = ?", new String[] { key });
        String content = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        db.close();
        // A missing key, a stored null and a stored empty string all come back as "", so a caller
        // cannot tell them apart.
        return content == null ? "" : content;
    }

    public void upDateCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("content", value);
        SQLiteDatabase db = helper.getWritableDatabase();
        // For a key with no row, the update matches nothing and changes zero rows.
        db.update(TABLE, values, "cache_key = ?", new String[] { key });
        db.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, "cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (cache_key text primary key, content text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every cached entry and recreates an empty table.
            db.execSQL("drop table if exists " + TABLE);
            onCreate(db);
        }
    }
}
