/*
 * Opens an SQLite file named order.db at schema version 1 and, when the file is first created,
 * builds one orderData table with an autoincrement _id, a jsonString text column of up to 2048
 * characters and an order_no column.
 */
package com.norvedex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AllinpayDbHelper extends SQLiteOpenHelper {

    private static String DBName = "order.db";
    private static int version = 1;

    public AllinpayDbHelper(Context context) {
        super(context, DBName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table orderData (_id integer primary key autoincrement,jsonString varchar(2048),order_no varchar(32))");
    }

    /**
     * Left empty, so a higher version number opens the existing file and leaves its tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
