/*
 * Stand-in for LitePal's LitePalSupport (see org/litepal/LitePal.java): save() inserts a new row or,
 * for a row that was found or saved before, updates it.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Date;

public class LitePalSupport {
    protected long baseObjId;

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            // Only public fields are written, so private fields are not stored the way real
            // LitePal stores them.
            for (Field field : LitePal.columns(getClass())) {
                Object v = field.get(this);
                if (v instanceof Date) v = ((Date) v).getTime();
                if (v instanceof Boolean) v = ((Boolean) v) ? 1 : 0;
                values.put(field.getName(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = getClass().getSimpleName().toLowerCase();
        if (baseObjId > 0) {
            return LitePal.getDatabase(getClass()).update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = LitePal.getDatabase(getClass()).insert(table, null, values);
        return baseObjId > 0;
    }
}
