/* Replacement for ActiveAndroid's table metadata: the @Table name and @Column fields of a Model class. */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    public final String name;
    /** Column name to field, from the class and its superclasses up to Model. */
    final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<?> type) {
        // A class without @Table throws NullPointerException here; ActiveAndroid falls back to the
        // simple class name.
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<?> type) {
        return sInfos.computeIfAbsent(type, TableInfo::new);
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> type = column.getValue().getType();
            sql.append(", ").append(column.getKey())
                    .append(type == int.class || type == Integer.class ? " INTEGER" : " TEXT");
        }
        return sql.append(')').toString();
    }
}
