// Stand-in for ActiveAndroid Delete: new Delete().from(X.class).where(...).execute() deletes the matching rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
