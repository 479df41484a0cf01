/* Replacement for the ActiveAndroid ORM: opens the app's SQLite database that Model, Select and Delete use. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        sDatabase = context.openOrCreateDatabase("active_android.db", Context.MODE_PRIVATE, null);
        sCreated.clear();
    }

    /** The database, with the table of the given model class created on its first use. */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        // Made on first use; ActiveAndroid creates all tables with the database.
        if (sCreated.add(type)) {
            sDatabase.execSQL(TableInfo.get(type).createSql());
        }
        return sDatabase;
    }
}
