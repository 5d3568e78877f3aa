/*
 * Caches red-packet basic info locally in SQLite. Each info is stored as its Gson JSON in one row
 * keyed by its redCode and is read back by the same key. Each call opens its own helper and closes
 * it before returning, so no connection stays open between calls.
 */
package org.telegram.btcchat.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.telegram.btcchat.model.RedPacketBasicInfo;

/**
 * 红包基本信息的本地缓存：一张以 redCode 为主键的表，内容为该红包信息的 JSON。
 * 同一个 redCode 再次保存时替换旧的记录。
 */
public class RedPacketBasicInfoDao {

    private static final String DB_NAME = "btcchat_redpacket.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "red_packet_basic_info";
    private static final String COLUMN_RED_CODE = "red_code";
    private static final String COLUMN_INFO = "info";

    private static final Gson GSON = new Gson();

    /**
     * Returns at most one element, since red_code is the primary key; an unknown redCode gives an
     * empty list, never null.
     */
    public static List<RedPacketBasicInfo> getRedPacketBasicInfo(Context context, String redCode) {
        List<RedPacketBasicInfo> list = new ArrayList<>();
        DbHelper helper = new DbHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_INFO},
                    COLUMN_RED_CODE + " = ?", new String[]{redCode}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    list.add(GSON.fromJson(cursor.getString(0), RedPacketBasicInfo.class));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return list;
    }

    public static void saveRedPacketBasicInfo(Context context, RedPacketBasicInfo info) {
        DbHelper helper = new DbHelper(context);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_RED_CODE, info.getRedCode());
            values.put(COLUMN_INFO, GSON.toJson(info));
            // CONFLICT_REPLACE removes any row with the same red_code before inserting, so the
            // table keeps only the latest info per red packet.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        /**
         * Uses the application context, so the helper holds no reference to an activity passed in.
         */
        DbHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_RED_CODE + " TEXT PRIMARY KEY, "
                    + COLUMN_INFO + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
