/*
 * Stand-in for the LitePal ORM (org.litepal:core), which this build cannot have. Only the members the
 * app calls, on Android's own SQLite: each LitePalSupport subclass is a table named after the class,
 * with an "id" key and one column per public field (created when first used). Own code.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (database != null) {
            database.close();
        }
        database = null;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    /** The open database, with the table of modelClass in place. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> t = field.getType();
            String type = t == String.class ? "TEXT" : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(type);
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields: public, not static, of a type a column can hold. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new java.util.ArrayList<>();
        for (Field field : modelClass.getFields()) {
            Class<?> t = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) && (t.isPrimitive() || t == String.class || t == Date.class
                    || Number.class.isAssignableFrom(t) || t == Boolean.class)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
