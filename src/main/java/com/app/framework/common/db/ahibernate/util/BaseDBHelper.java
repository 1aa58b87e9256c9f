/*
 * Creates one table per model class from its annotations when the database file is first made. On
 * any version change it drops all those tables and recreates them, so stored rows are lost on
 * upgrade. The name, version and class list come from the constructor, and BaseDaoImpl later
 * writes to these tables using the same @Table and @Column names.
 */
package com.app.framework.common.db.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

import java.lang.reflect.Field;

/**
 * description：按实体类的注解建表；升级时删表重建
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    private Class<?>[] modelClasses;

    public BaseDBHelper(Context context, String dbName, CursorFactory factory, int dbVersion, Class<?>[] modelClasses) {
        super(context, dbName, factory, dbVersion);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : modelClasses) {
            // IF NOT EXISTS keeps a rerun from failing when the table is already present.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(clazz.getAnnotation(Table.class).name()).append(" (");
            String separator = "";
            for (Field field : clazz.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                // The @Id column ignores type and length; the others use type if set, else
                // sqlType, then length in brackets when positive, so a long field with no type
                // gives "steps INTEGER".
                sql.append(separator).append(column.name()).append(' ');
                if (field.isAnnotationPresent(Id.class)) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(column.type().length() > 0 ? column.type() : sqlType(field.getType()));
                    if (column.length() > 0) {
                        sql.append('(').append(column.length()).append(')');
                    }
                }
                // The separator starts empty, so no comma precedes the first column.
                separator = ",";
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> clazz : modelClasses) {
            // Every table is dropped whatever oldVersion and newVersion are, before onCreate
            // rebuilds them.
            db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
        }
        onCreate(db);
    }

    /**
     * 整数类型为 INTEGER，小数为 REAL，其余为 TEXT
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
