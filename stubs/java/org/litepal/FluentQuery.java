/*
 * Stand-in for LitePal's FluentQuery (see LitePal.java): a query built by where/order/offset/limit and
 * run by find or count; condition values are bound as parameters.
 */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FluentQuery {
    private String where;
    private String[] args;
    private String order;
    private int offset;
    private int limit = -1;

    public FluentQuery where(String... conditions) {
        where = conditions[0];
        args = Arrays.copyOfRange(conditions, 1, conditions.length);
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public int count(Class<?> modelClass) {
        try (Cursor c = LitePal.getDatabase(modelClass).rawQuery("SELECT COUNT(*) FROM " + LitePal.tableName(modelClass)
                + (where != null ? " WHERE " + where : ""), args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public <T> List<T> find(Class<T> modelClass) {
        String sql = "SELECT * FROM " + LitePal.tableName(modelClass) + (where != null ? " WHERE " + where : "")
                + (order != null ? " ORDER BY " + order : "") + " LIMIT ? OFFSET ?";
        List<String> values = new ArrayList<>();
        if (args != null) values.addAll(Arrays.asList(args));
        values.add(String.valueOf(limit));
        values.add(String.valueOf(offset));
        List<T> list = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase(modelClass).rawQuery(sql, values.toArray(new String[0]))) {
            while (c.moveToNext()) {
                T item = modelClass.newInstance();
                // Only public, non-static fields are filled, since LitePal.columns reads
                // getFields; real LitePal also maps private fields.
                for (Field field : LitePal.columns(modelClass)) {
                    int i = c.getColumnIndex(field.getName());
                    field.set(item, c.isNull(i) ? (field.getType().isPrimitive() ? field.get(item) : null) : value(c, i, field.getType()));
                }
                ((LitePalSupport) item).assignBaseObjId(c.getLong(c.getColumnIndex("id")));
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Object value(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        return (short) c.getInt(i);
    }
}
