/*
 * Keeps recently searched keywords in the search-history table, one row per keyword, and pages
 * through them newest first. As in the message store, each method opens the database, runs one
 * statement and closes it again.
 */
package com.lanmevia.chargestation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDatabase {
    private final DBHelper dbHelper;

    public SearchHistoryDatabase(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void insert(String keyword) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        // Because keyword has a unique index, replace deletes an existing row with the same
        // keyword and inserts a fresh one with a new, larger id. A repeated search therefore moves
        // to the top of the list.
        sqlite.execSQL("replace into " + DBHelper.TABLE_NAME_SEARCH_HISTORY + " (keyword) values(?);", new String[]{keyword});
        sqlite.close();
    }

    public void deleteAll() {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        sqlite.execSQL("delete from " + DBHelper.TABLE_NAME_SEARCH_HISTORY + ";");
        sqlite.close();
    }

    public void deleteOne(int id) {
        SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
        sqlite.execSQL("delete from " + DBHelper.TABLE_NAME_SEARCH_HISTORY + " where id=?", new String[]{id + ""});
        sqlite.close();
    }


    /**
     * pageIndex starts at 1. For example, pageIndex 2 with pageSize 10 gives offset 10, which
     * returns the 11th to 20th newest keywords.
     */
    public List<KeywordItem> select(int pageIndex, int pageSize) {
        int offset = (pageIndex - 1) * pageSize;
        List<KeywordItem> data = new ArrayList<>();
        SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
        Cursor cursor = sqlite.rawQuery("select * from " + DBHelper.TABLE_NAME_SEARCH_HISTORY + " order by id desc limit ? offset ? ;", new String[]{pageSize + "", offset + ""});
        fillData(data, cursor);
        sqlite.close();
        return data;
    }

    /**
     * Column 0 is the id and column 1 the keyword, in create-table order. The cursor is closed
     * once the rows are read.
     */
    private void fillData(List<KeywordItem> data, Cursor cursor) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KeywordItem item = new KeywordItem();
            item.id = cursor.getInt(0);
            item.keyword = cursor.getString(1);
            data.add(item);
            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    public void close() {
        dbHelper.close();
    }

    /**
     * One search-history row; its id is the value that deleteOne expects.
     */
    public static class KeywordItem {
        public int id;
        public String keyword;
    }
}
