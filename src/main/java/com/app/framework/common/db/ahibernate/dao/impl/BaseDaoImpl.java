/*
 * Maps one annotated entity class onto its table. The constructor scans the class once and caches
 * a column-name-to-field map and the @Id field, which insert, update and rawQuery then reuse.
 * insert and update build their column text and their bind values in the same pass over that map,
 * so each ? lines up with its value even though HashMap order is arbitrary. Reads use the readable
 * database and writes the writable one, both from the shared BaseDBHelper, and every statement and
 * cursor is closed in finally. Only fields declared on the class itself are mapped, not inherited
 * ones.
 */
package com.app.framework.common.db.ahibernate.dao.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;
import com.app.framework.common.db.ahibernate.util.BaseDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：按实体注解（@Table、@Column、@Id）读写一张表，值一律以参数绑定
 */
public class BaseDaoImpl<T> {

    private BaseDBHelper dbHelper;
    private Class<T> clazz;
    private String tableName;
    private Field idField;
    /** 列名 -> 字段 */
    private Map<String, Field> columnFields = new HashMap<String, Field>();

    public BaseDaoImpl(BaseDBHelper dbHelper, Class<T> clazz) {
        this.dbHelper = dbHelper;
        this.clazz = clazz;
        // The class must carry @Table; without it getAnnotation returns null and construction
        // fails.
        this.tableName = clazz.getAnnotation(Table.class).name();
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            // Lets get and set reach private fields, such as the entities' private id.
            field.setAccessible(true);
            columnFields.put(column.name(), field);
            // @Id counts only on fields that also carry @Column, because unannotated fields are
            // skipped above; if several qualify, the last one scanned wins.
            if (field.isAnnotationPresent(Id.class)) {
                idField = field;
            }
        }
    }

    /**
     * 插入一行；主键为 0 或 null 时由数据库生成，生成的主键写回实体。返回新行的 id
     */
    public long insert(T entity) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, Field> entry : columnFields.entrySet()) {
            Object value = get(entry.getValue(), entity);
            // An id of null or 0 is left out, so AUTOINCREMENT assigns one; a nonzero id is
            // inserted as given. The id field must hold a Number for this cast.
            if (entry.getValue() == idField && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            // Both builders test values.isEmpty() for the leading comma, so they stay in step: two
            // columns a and b give "a,b" and "?,?".
            names.append(values.isEmpty() ? "" : ",").append(entry.getKey());
            marks.append(values.isEmpty() ? "?" : ",?");
            values.add(value);
        }
        SQLiteStatement statement = dbHelper.getWritableDatabase().compileStatement(
                "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")");
        try {
            bind(statement, values);
            // With an INTEGER PRIMARY KEY column, the rowid that executeInsert returns is that
            // key.
            long id = statement.executeInsert();
            // The key is written back as a long only for long or Long fields; otherwise it is
            // narrowed to int.
            if (idField != null) {
                set(idField, entity, idField.getType() == long.class || idField.getType() == Long.class ? (Object) id : (Object) (int) id);
            }
            return id;
        } finally {
            statement.close();
        }
    }

    /**
     * 按 @Id 更新其余所有列（null 字段写为 NULL）。返回更新的行数
     */
    public int update(T entity) {
        StringBuilder sets = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, Field> entry : columnFields.entrySet()) {
            if (entry.getValue() == idField) {
                continue;
            }
            sets.append(values.isEmpty() ? "" : ",").append(entry.getKey()).append("=?");
            values.add(get(entry.getValue(), entity));
        }
        // Added last because the WHERE placeholder follows all the SET placeholders.
        values.add(get(idField, entity));
        SQLiteStatement statement = dbHelper.getWritableDatabase().compileStatement(
                "UPDATE " + tableName + " SET " + sets + " WHERE " + idField.getAnnotation(Column.class).name() + "=?");
        try {
            bind(statement, values);
            // Returns 0 when no row has that id.
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * 执行查询，每行生成一个实体：select 出的列按 @Column 名填入字段，其余字段不变
     */
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                // The entity class needs a no-argument constructor; reflection failures are
                // rethrown unchecked below.
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Matching uses the name the cursor reports, so an alias such as "AS hours"
                    // fills the field mapped to hours; unmatched columns are ignored.
                    Field field = columnFields.get(cursor.getColumnName(i));
                    // NULL columns are skipped, so the field keeps its default; this also avoids
                    // setting null on a primitive field, which would throw.
                    if (field != null && !cursor.isNull(i)) {
                        set(field, entity, read(cursor, i, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 执行查询，每行一个 Map：键为列名（别名或表达式原文），值为该列的字符串，NULL 为 null
     */
    public List<Map<String, Object>> query2MapList(String sql, String[] selectionArgs) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns every column as text, so 5 arrives as "5"; when two
                    // columns share a name, put keeps the last one.
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 执行一条非查询 SQL，bindArgs 可为 null
     */
    public void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The two-argument execSQL does not accept null arguments, hence the split.
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            // SQLite parameters are 1-based, hence i + 1; bindObjectToProgram picks the bind call
            // by the value's type and binds null as NULL.
            DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
        }
    }

    /**
     * The getter is chosen by the field type. Any other type, boolean included, is read as a
     * String, and set then fails unless the field accepts a String.
     */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }

    /**
     * Wraps the checked IllegalAccessException as unchecked, as set does, so callers need no
     * throws clause.
     */
    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
