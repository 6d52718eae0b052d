/*
 * Creates and versions the local SQLite file shared by the message store and the search-history
 * store. Both tables and their indexes are built on first open, and upgrading to version 3 adds
 * only the search-history table.
 */
package com.lanmevia.chargestation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "my.db";
    public static final String TABLE_NAME_MESSAGE = "tbMessage";
    public static final String TABLE_NAME_SEARCH_HISTORY = "tbSearchHistory";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade
     * below acts only when the new version is 3.
     */
    private static final int VERSION = 3;

    private static final String SQL_CREATE_MESSAGE_TABLE = "create table if not exists " + TABLE_NAME_MESSAGE + " (id integer primary key autoincrement not null," +
            "username varchar(20) not null," +
            "dtime varchar(20) not null," +
            "type integer not null," +
            "isRead integer not null," +
            "message text not null);";

    private static final String SQL_CREATE_MESSAGE_INDEX_USERNAME = "create index if not exists idx_username on " + TABLE_NAME_MESSAGE + "(username);";

    private static final String SQL_CREATE_SEARCH_HISTORY_TABLE = "create table if not exists " + TABLE_NAME_SEARCH_HISTORY + " (id integer primary key autoincrement not null," +
            "keyword varchar(20) not null);";

    /**
     * The unique index on keyword is what lets the search-history insert use replace to keep a
     * single row per keyword.
     */
    private static final String SQL_CREATE_SEARCH_HISTORY_UNIQUE_INDEX_KEYWORD = "create unique index if not exists idx_keyword on " + TABLE_NAME_SEARCH_HISTORY + "(keyword);";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_MESSAGE_TABLE);
        db.execSQL(SQL_CREATE_MESSAGE_INDEX_USERNAME);
        db.execSQL(SQL_CREATE_SEARCH_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_SEARCH_HISTORY_UNIQUE_INDEX_KEYWORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Checks only the target version, so an upgrade from 1 or 2 to 3 adds the search-history
        // table. The "if not exists" clauses make a rerun harmless if the table is already there,
        // and the message table is left untouched.
        if (newVersion == 3) {
            db.execSQL(SQL_CREATE_SEARCH_HISTORY_TABLE);
            db.execSQL(SQL_CREATE_SEARCH_HISTORY_UNIQUE_INDEX_KEYWORD);
        }
    }


}
