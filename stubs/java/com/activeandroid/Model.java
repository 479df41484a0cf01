/* Replacement for ActiveAndroid's Model: a row of the class's @Table, saved by its row id; @Column fields are String or int/Integer. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {

    private Long mRowId;

    /** Inserts the row, or replaces the row with this id once it has one. */
    public final void save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        ContentValues values = new ContentValues();
        if (mRowId != null) {
            values.put("Id", mRowId);
        }
        try {
            for (Map.Entry<String, Field> column : info.columns.entrySet()) {
                String key = column.getKey();
                Object value = column.getValue().get(this);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else {
                    // Fields other than Integer must be String or this cast throws; ActiveAndroid
                    // also stores long, boolean and Date fields.
                    values.put(key, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        mRowId = db.insertWithOnConflict(info.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Fills the id and the @Column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        mRowId = cursor.getLong(cursor.getColumnIndex("Id"));
        try {
            for (Map.Entry<String, Field> column : TableInfo.get(getClass()).columns.entrySet()) {
                Field field = column.getValue();
                Class<?> type = field.getType();
                int i = cursor.getColumnIndex(column.getKey());
                if (cursor.isNull(i)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(i));
                } else {
                    field.set(this, cursor.getString(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
