/*
 * Stores per-user messages in the message table of DBHelper's database and supports inserting,
 * deleting, marking read and listing them newest first. Each method opens a database handle, runs
 * one statement with bound string arguments and closes the handle, so no connection is held
 * between calls. fillData turns rows into JsonMyMessage objects by reading columns by position.
 */
package com.lanmevia.chargestation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmevia.chargestation.bean.JsonMyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabase {

    private final DBHelper dbHelper;

    public MessageDatabase(Context context) {
        dbHelper = new DBHelper(context);
    }


    public void insertMessage(JsonMyMessage data) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        // All values are bound as strings. The boolean becomes "1" or "0", the same encoding the
        // update and select queries use for isRead, and the id is left to autoincrement.
        sqlite.execSQL("insert into " + DBHelper.TABLE_NAME_MESSAGE + " (username,dtime,type,isRead,message) values(?,?,?,?,?);", new String[]{
                data.username,
                data.date,
                data.messageType + "",
                data.isRead ? "1" : "0",
                data.content
        });
        sqlite.close();
    }


    /**
     * Removes every message stored for that user name and no others.
     */
    public void deleteAll(String userName) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        sqlite.execSQL("delete from " + DBHelper.TABLE_NAME_MESSAGE + " where username=?;", new String[]{userName});
        sqlite.close();
    }


    public void deleteMessage(int messageId) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        sqlite.execSQL("delete from " + DBHelper.TABLE_NAME_MESSAGE + " where id=?", new String[]{messageId + ""});
        sqlite.close();
    }


    /**
     * Matches on the row id alone, whatever user the row belongs to.
     */
    public void setMessageReaded(int messageId, boolean isReaded) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        sqlite.execSQL("update " + DBHelper.TABLE_NAME_MESSAGE + " set isRead=? where id=?", new String[]{isReaded ? "1" : "0", messageId + ""});
        sqlite.close();
    }

    public List<JsonMyMessage> selectMessage(String userName, boolean isRead) {
        List<JsonMyMessage> data = new ArrayList<>();
        SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
        // Ordering by id descending puts the most recently inserted messages first.
        Cursor cursor = sqlite.rawQuery("select * from " + DBHelper.TABLE_NAME_MESSAGE + " where username=? and isRead=? order by id desc;", new String[]{userName, isRead ? "1" : "0"});
        fillData(data, cursor);
        sqlite.close();
        return data;
    }

    public List<JsonMyMessage> selectMessage(String userName) {
        List<JsonMyMessage> data = new ArrayList<>();
        SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
        Cursor cursor = sqlite.rawQuery("select * from " + DBHelper.TABLE_NAME_MESSAGE + " where username=? order by id desc;", new String[]{userName});
        fillData(data, cursor);
        sqlite.close();
        return data;
    }


    /**
     * Reads columns 0 to 5 by index, which relies on select * returning them in create-table
     * order: id, username, dtime, type, isRead, message. An empty result already counts as after
     * the last row, so the loop never runs and the list stays empty. The cursor is closed here,
     * before the caller closes the database.
     */
    private void fillData(List<JsonMyMessage> data, Cursor cursor) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JsonMyMessage item = new JsonMyMessage();
            item.id = cursor.getInt(0);
            item.username = cursor.getString(1);
            item.date = cursor.getString(2);
            item.messageType = cursor.getInt(3);
            item.isRead = cursor.getInt(4) != 0;
            item.content = cursor.getString(5);
            data.add(item);
            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Closes any database the helper still holds open.
     */
    public void close() {
        dbHelper.close();
    }
}
