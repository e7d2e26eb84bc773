/*
 * Replaces ActiveAndroid's Model (a small working replacement written for this project): base of
 * the @Table classes; save() inserts the row (mId unset) or updates it by its row id.
 * Gson fills the subclasses straight from JSON, so mId is this class's only instance field.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Unlike ActiveAndroid's Model, this has no getId() or delete(). The row id is seen only as
 * save()'s return.
 */
public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        ContentValues values = info.values(this);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(info.name, null, values);
            info.keep(this, mId);
        } else {
            db.update(info.name, values, info.idName + " = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Fills mId and every non-NULL column from the cursor's current row. */
    final void load(Cursor cursor, TableInfo info) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(info.idName));
        info.fill(this, cursor);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (mId != null && obj != null && obj.getClass() == getClass()
                && mId.equals(((Model) obj).mId));
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getAnnotation(com.activeandroid.annotation.Table.class).name() + "@" + mId;
    }
}
