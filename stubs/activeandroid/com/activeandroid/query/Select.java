/*
 * Replaces ActiveAndroid's Select (a small working replacement written for this project):
 * new Select().all().from(X.class) starts a SELECT * over the model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
