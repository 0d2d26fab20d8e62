/*
 * Keeps push tags in push_tag_table with a state column, 1 for enabled and 0 for disabled.
 * insertActiveTag adds a tag as enabled, enableTag and disableTag change the state of rows that
 * already exist, and the read methods report the enabled tags or whether a tag is present. Writes
 * ignore a null tag. Nothing here stops the same tag from being inserted twice, so checking hasTag
 * first avoids duplicate rows.
 */
package cn.zaldanix.hd.support.database.manage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.util.ArrayList;

public class PushTagManager {

    /**
     * 获取已经在使用的标签
     */
    public static ArrayList<String> getActiveTags() {

        ArrayList<String> activeTags = new ArrayList<String>();
        String sql = "select * from push_tag_table";
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Filtering by state happens in Java, so every row of the table is read.
            if (cursor.getInt(cursor.getColumnIndex("state")) == 1)
                activeTags.add(cursor.getString(cursor.getColumnIndex("tag")));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return activeTags;
    }

    public static void disableTag(String tag) {

        if (tag != null) {
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("state", 0);
            String[] parmTagId = new String[]{tag};
            // update() matches by tag only; a tag with no row is not created, and nothing changes.
            DatabaseHelper.getInstance().getWritableDatabase().update("push_tag_table", values, "tag=@1", parmTagId);
        }
    }

    public static void enableTag(String tag) {

        if (tag != null) {
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("state", 1);
            String[] parmTagId = new String[]{tag};
            // As with disableTag, an unknown tag stays absent; insertActiveTag is what creates
            // rows.
            DatabaseHelper.getInstance().getWritableDatabase().update("push_tag_table", values, "tag=@1", parmTagId);
        }
    }

    /**
     * 创建标签，初始为启用状态
     *
     * @param tag
     */
    public static void insertActiveTag(String tag) {

        if (tag != null) {
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("state", 1);
            DatabaseHelper.getInstance().getWritableDatabase().insert("push_tag_table", null, values);
        }
    }

    public static Boolean hasTag(String tag) {

        String sql = "select * from push_tag_table where tag = ?";
        // String.valueOf turns a null tag into the text null, so the query looks for that literal
        // value instead of failing.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tag)});

        boolean result = false;
        while (cursor.moveToFirst()) {
            result = true;
            break;
        }
        cursor.close();
        return result;
    }

    public static Boolean hasActiveTag(String tag) {

        String sql = "select * from push_tag_table where tag = ? and state= 1";
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tag)});

        boolean result = false;
        // Runs at most once; moveToFirst succeeds only when a matching row exists.
        while (cursor.moveToFirst()) {
            result = true;
            break;
        }
        cursor.close();
        return result;
    }
}
