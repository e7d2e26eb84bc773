/*
 * Replaces ActiveAndroid's Delete (a small working replacement written for this project):
 * new Delete().from(X.class)[.where(..)].execute() deletes rows of the model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
