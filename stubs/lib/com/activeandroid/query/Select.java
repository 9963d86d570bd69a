// Stand-in for ActiveAndroid Select: new Select().from(X.class).where(...).execute() reads rows as X instances.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
