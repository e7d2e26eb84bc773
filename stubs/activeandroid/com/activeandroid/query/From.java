/*
 * Replaces ActiveAndroid's From (a small working replacement written for this project): builds
 * "SELECT * FROM T [WHERE w] [GROUP BY g] [ORDER BY o]" or "DELETE FROM T [WHERE w]", with the
 * where text as the caller gives it and its arguments bound as parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String mGroupBy;
    private String mOrderBy;
    private String[] mArguments = new String[0];

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        // A second where() replaces the earlier clause and its arguments here. ActiveAndroid
        // instead joins successive clauses with AND.
        mWhere = clause;
        mArguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArguments[i] = args[i].toString();
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The rows as model objects (an empty list when none); null for a Delete. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.get(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String where = mWhere != null ? " WHERE " + mWhere : "";
        if (mDelete) {
            db.execSQL("DELETE FROM " + info.name + where, mArguments);
            return null;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + info.name + where
                + (mGroupBy != null ? " GROUP BY " + mGroupBy : "")
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : ""), mArguments);
        try {
            return info.load(cursor);
        } finally {
            cursor.close();
        }
    }
}
