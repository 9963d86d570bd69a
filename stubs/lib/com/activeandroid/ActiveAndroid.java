// Stand-in for ActiveAndroid: opens the app's SQLite database; Model and the queries use it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActiveAndroid {

    private static SQLiteDatabase database;

    public static synchronized void initialize(Context context) {
        // The database name and version are fixed here, unlike ActiveAndroid, which reads both
        // from the manifest metadata.
        database = new SQLiteOpenHelper(context.getApplicationContext(), "activeandroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created by Model.tableOf the first time each model class is used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        Model.resetTables();
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
