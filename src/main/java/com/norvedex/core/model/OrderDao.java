/*
 * Keeps OrderInfo records in the orderData table through AllinpayDbHelper, one row per order
 * number with its JSON text. Each method opens its own database handle and closes it before
 * returning, so the methods can be called in any order. addData relies on findData to skip order
 * numbers already stored, getData returns the last row read, and deleteData removes rows by order
 * number.
 */
package com.norvedex.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvedex.core.db.AllinpayDbHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

    private AllinpayDbHelper helper = null;

    public OrderDao(Context context) {
        helper = new AllinpayDbHelper(context);

    }

    /**
     * found is set for any matching row, so duplicate rows still give true, and no matching row
     * gives false.
     */
    public boolean findData(OrderInfo info) {
        boolean found = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select order_no from orderData where order_no = ?",
                    new String[]{info.getOrder_no()});
            while (cursor.moveToNext()) {
                found = true;
            }
            cursor.close();
        }
        db.close();
        return found;
    }

    public void addData(OrderInfo info) {
        // findData has already closed its handle by the time this writable one is opened.
        if(!findData(info)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db.isOpen()) {
                db.execSQL("insert into orderData(jsonString,order_no) values (?,?)",
                        new Object[]{info.getJsonString(), info.getOrder_no()});
            }
            db.close();
        }
    }

    /**
     * Reads every row into a list and returns the last one the cursor yields. With three rows,
     * count is 3 and index 2 is returned.
     */
    public OrderInfo getData() {
        OrderInfo info = null;
        List<OrderInfo> infos = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        int count = 0;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select jsonString,order_no from orderData", null);
            count = cursor.getCount();
            // An empty table ends here and returns null after the cursor and database are closed.
            if(count == 0){
                cursor.close();
                db.close();
                return info;
            }
            while (cursor.moveToNext()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
                String order_no = cursor.getString(cursor.getColumnIndex("order_no"));
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setJsonString(jsonString);
                orderInfo.setOrder_no(order_no);
                infos.add(orderInfo);
            }
            cursor.close();
        }
        db.close();
        info = infos.get((count-1));
        return info;
    }

    public void deleteData(String order_no) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from orderData where order_no=?", new String[]{order_no});
            db.close();
        }
    }
}
