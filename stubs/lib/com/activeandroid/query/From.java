// Stand-in for ActiveAndroid From: the table, an optional where clause with bound arguments, and execute().
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only where and execute exist in this stub, while ActiveAndroid's From also offers orderBy,
 * limit, joins and executeSingle.
 */
public class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            this.args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : arg.toString();
        }
        return this;
    }

    /** Select: the matching rows as instances; Delete: deletes them and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Model.tableOf(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (delete) {
            db.delete(table, where, args);
            return null;
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where), args);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
