/* Replacement for ActiveAndroid's From: the where/orderBy part of a Select or Delete; values are bound as parameters. */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument is bound as its String.valueOf text, so a Boolean binds as "true" or
            // "false"; ActiveAndroid binds booleans as 1 or 0.
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows; a Delete removes them and returns null. */
    public List<T> execute() {
        if (mDelete) {
            ActiveAndroid.database(mType).delete(TableInfo.get(mType).name, mWhere, mArgs);
            return null;
        }
        return query(null);
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        SQLiteDatabase db = ActiveAndroid.database(mType);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.query(TableInfo.get(mType).name, null, mWhere, mArgs, null, null, mOrderBy, limit)) {
            while (cursor.moveToNext()) {
                T row = mType.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }
}
