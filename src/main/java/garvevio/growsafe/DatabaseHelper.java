/*
 * Keeps chat messages in a local SQLite database named chatting.db, in one table whose columns are
 * all text. Callers insert single messages, read every message sorted by date, or delete them all;
 * each of these opens the writable database and wraps its one statement in a transaction.
 */
package garvevio.growsafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chatting.db";

    DatabaseHelper(Context context) {
        // Schema version 2; raising this number makes the helper run onUpgrade.
        super(context, DATABASE_NAME, null, 2);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table chats (Subject VARCHAR(50),Messages VARCHAR(300),User VARCHAR(10), MDate VARCHAR(50), checked VARCHAR(500), NewData VARCHAR(2))");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the chats table and recreates it empty, so every stored message is lost
        // on a version change.
        db.execSQL("DROP TABLE IF EXISTS chats");
        onCreate(db);
    }


    void insertChat(String subject, String message, String user,String mdate, String checked, String newData) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("Subject", subject);
        values.put("Messages", message);
        values.put("User", user);
        values.put("MDate", mdate);
        values.put("checked", checked);
        values.put("NewData", newData);
        db.insert("chats", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Rows are sorted by MDate as text, so the order is chronological only when dates are stored
     * in a form that sorts as strings, such as year-month-day with zero padding.
     */
    Cursor getAllDataChat(){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor c= db.rawQuery("select * from chats order by MDate ASC",null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return c;
    }
    /**
     * Deletes every row, since no where clause is given, and returns how many were removed; 0 for
     * an empty table.
     */
    Integer deleteDataChats() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        Integer i=db.delete("chats",
                null,
                null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }
}
