/*
 * Replaces ActiveAndroid's table metadata and entity cache (a small working replacement written
 * for this project): per model class its @Table and @Column fields, read on first use, when its
 * CREATE TABLE also runs; and one object per row while the app runs.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * get() builds one instance per model class and runs its CREATE TABLE once per opened database.
 * values() and fill() map fields to columns and back by the sorted column names. load() goes
 * through one shared row cache, so two loads of the same row give the same object.
 */
public final class TableInfo {
    private static final Map<Class<? extends Model>, TableInfo> sInfos = new ConcurrentHashMap<>();
    private static final Set<Class<? extends Model>> sCreated = ConcurrentHashMap.newKeySet();
    private static final Map<String, Model> sEntities = new LinkedHashMap<String, Model>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Model> eldest) {
            return size() > 1024;
        }
    };

    public final String name;
    public final String idName;
    private final Class<? extends Model> mType;
    private final Map<String, Field> mColumns = new TreeMap<>();
    private final String mCreate;

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mType = type;
        name = table.name();
        idName = table.id();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + idName
                + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    f.setAccessible(true);
                    mColumns.put(column.name().isEmpty() ? f.getName() : column.name(), f);
                }
            }
        }
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            Column column = e.getValue().getAnnotation(Column.class);
            // Only int and Integer fields get INTEGER columns, and every other field is written as
            // its toString() text. ActiveAndroid, by contrast, gives longs and booleans INTEGER
            // columns and doubles REAL columns.
            sql.append(", ").append(e.getKey()).append(isInt(e.getValue()) ? " INTEGER" : " TEXT");
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
        }
        mCreate = sql.append(")").toString();
    }

    /** The table of a model class, created in the database if this is its first use there. */
    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.computeIfAbsent(type, TableInfo::new);
        if (!sCreated.contains(type)) {
            ActiveAndroid.getDatabase().execSQL(info.mCreate);
            sCreated.add(type);
        }
        return info;
    }

    /** A new database was opened: its tables are created again and the cached rows dropped. */
    static void reset() {
        sCreated.clear();
        synchronized (sEntities) {
            sEntities.clear();
        }
    }

    private static boolean isInt(Field f) {
        return f.getType() == int.class || f.getType() == Integer.class;
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                Object value = e.getValue().get(model);
                if (value == null) {
                    values.putNull(e.getKey());
                } else if (value instanceof Integer) {
                    values.put(e.getKey(), (Integer) value);
                } else {
                    values.put(e.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    void fill(Model model, Cursor cursor) {
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field f = e.getValue();
                if (isInt(f)) {
                    f.set(model, cursor.getInt(index));
                } else {
                    f.set(model, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    void keep(Model model, long id) {
        synchronized (sEntities) {
            sEntities.put(name + "@" + id, model);
        }
    }

    /** One model per row: a row already loaded or saved reuses its object, filled again. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndexOrThrow(idName);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idIndex);
            Model model;
            synchronized (sEntities) {
                model = sEntities.get(name + "@" + id);
            }
            if (model == null) {
                try {
                    model = mType.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
            model.load(cursor, this);
            keep(model, id);
            list.add((T) model);
        }
        return list;
    }
}
