package com.alratia.robot.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地记录库（录像任务记录等）：每个实体类一张表，字段按文本保存。
 */
public class DbHelper {
    private static final String DB_NAME = "hmx_records.db";
    private static DbUtils dbUtils;

    public static void init(Context context) {
        dbUtils = new DbUtils(context.getApplicationContext());
    }

    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    public static class DbUtils extends SQLiteOpenHelper {
        DbUtils(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public synchronized void save(Object entity) throws DbException {
            try {
                List<Field> fields = new ArrayList<>();
                for (Field field : entity.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) fields.add(field);
                }
                String table = entity.getClass().getSimpleName();
                StringBuilder columns = new StringBuilder("id INTEGER PRIMARY KEY AUTOINCREMENT");
                ContentValues values = new ContentValues();
                for (Field field : fields) {
                    field.setAccessible(true);
                    columns.append(", ").append(field.getName()).append(" TEXT");
                    Object value = field.get(entity);
                    values.put(field.getName(), value == null ? null : String.valueOf(value));
                }
                SQLiteDatabase db = getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
                db.insertOrThrow(table, null, values);
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }
}
