/*
 * Stores notes in a single SQLite table. Each row holds a type label, a title, content, a
 * last-visited value and two coordinates. Writes format the date as dd/MM/yy text, or store an
 * empty string when no date is given. Reads return raw cursors that callers must position and
 * close, and list queries sort by descending _id. A change of schema version drops and recreates
 * the table.
 */
package com.garvoria.myjwnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotesDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number triggers onUpgrade, which drops the table together with every stored
     * note.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "reminderData.db";
    public static final String DB_TABLE_NAME = "notes";
    /**
     * The _id name is the row-id column that Android cursor adapters conventionally expect, and
     * NotesAdapter reads it to open a note.
     */
    public static final String DB_COLUMN_ID = "_id";
    public static final String DB_COLUMN_TITLE = "title";
    public static final String DB_COLUMN_CONTENT = "content";
    public static final String DB_COLUMN_TYPE = "type";
    public static final String DB_COLUMN_LAST_VISITED = "date_last_visited";
    public static final String DB_COLUMN_LAT = "lated";
    public static final String DB_COLUMN_LONG = "longed";

    public NotesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The last-visited column is declared INTEGER but receives dd/MM/yy strings or "", which
        // SQLite keeps as TEXT because they are not numeric. "LONG" matches none of SQLite's
        // affinity keywords, so the coordinate columns get NUMERIC affinity and the doubles are
        // stored as REAL.
        db.execSQL("CREATE TABLE notes(" +
                DB_COLUMN_ID + " INTEGER PRIMARY KEY" +
                ", " + DB_COLUMN_TYPE + " TEXT" +
                ", " + DB_COLUMN_LAST_VISITED + " INTEGER DEFAULT NULL" +
                ", " + DB_COLUMN_TITLE + " TEXT" +
                ", " + DB_COLUMN_CONTENT + " TEXT" +
                ", " + DB_COLUMN_LAT + " LONG  DEFAULT NULL" +
                ", " + DB_COLUMN_LONG + " LONG  DEFAULT NULL" +
                " )");
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table before onCreate runs discards every existing note, and no rows are
        // carried across versions.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notes");
        onCreate(sqLiteDatabase);
    }

    public void insertNote(String title,String content
            , double lat, double lon, Date last_visited, String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        // The fixed US locale keeps the formatted digits independent of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        value.put(DB_COLUMN_TYPE, type);
        value.put(DB_COLUMN_TITLE, title);
        value.put(DB_COLUMN_CONTENT, content);
            value.put(DB_COLUMN_LAT, lat);
        // A null date becomes an empty string, which NotesAdapter treats like null when it chooses
        // the no-data text.
        if(last_visited==null){
            value.put(DB_COLUMN_LAST_VISITED, "");
        }else {
            value.put(DB_COLUMN_LAST_VISITED, dateFormat.format(last_visited));
        }
            value.put(DB_COLUMN_LONG, lon);

        db.insert(DB_TABLE_NAME, null, value);
    }

    public void updateNote(Integer id,String title,String content
            , double lat,double lon, Date last_visited, String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        value.put(DB_COLUMN_TYPE, type);
        value.put(DB_COLUMN_CONTENT, content);
        value.put(DB_COLUMN_TITLE, title);
        if(last_visited==null){
            value.put(DB_COLUMN_LAST_VISITED, "");
        }else {
            value.put(DB_COLUMN_LAST_VISITED, dateFormat.format(last_visited));
        }
        value.put(DB_COLUMN_LAT, lat);
        value.put(DB_COLUMN_LONG, lon);
        // The id is bound as a string argument. If no row matches, nothing changes and no error is
        // raised.
        db.update(DB_TABLE_NAME, value, DB_COLUMN_ID + " = ? ",
                new String[]{Integer.toString(id)});

    }

    public Cursor getItem(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Because _id is the primary key, the cursor holds zero or one row, and the caller must
        // move it onto that row before reading.
        Cursor res = db.rawQuery("SELECT * FROM " + DB_TABLE_NAME +
                " WHERE " + DB_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        return res;
    }


    public Cursor getAllItems() {
        SQLiteDatabase db = getReadableDatabase();
        // Rows with higher _id come first, and the caller is responsible for closing the cursor.
        Cursor res = db.rawQuery("SELECT * FROM " + DB_TABLE_NAME + " ORDER BY " + DB_COLUMN_ID + " DESC", null);
        return res;
    }
    public Cursor getDataByType(String type){

        SQLiteDatabase db = getReadableDatabase();
        // The match on type is exact, and the result has the same descending _id order as
        // getAllItems.
        Cursor res = db.rawQuery(" SELECT * FROM " + DB_TABLE_NAME
                        + " WHERE " + DB_COLUMN_TYPE + "=? ORDER BY " + DB_COLUMN_ID + " DESC",
                new String[]{String.valueOf(type)});
        return res;
    }
    public void deleteItem(Integer id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that no longer exists affects no rows.
        db.delete(DB_TABLE_NAME, DB_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
    }


    public boolean isEmpty(String type) {
        boolean noRows;
        // A full cursor is opened only to count its rows, then closed immediately.
        Cursor all = getAllItems();
        int count = all.getCount();
        all.close();

        // Both branches test the same total count, so the result is true only when the table has
        // no rows at all, whatever type is passed. For example, a single BUSY row makes
        // isEmpty("CHILDREN") return false.
        switch (type){
            case "All" : {

                if (count != 0)
                {
                    // data exist
                    noRows = false;

                }
                else
                {
                    // data not exist
                    noRows = true;

                }
                break;
            }
            default:
                if (count != 0)
                {
                    // data exist
                    noRows = false;

                }
                else
                {
                    // data not exist
                    noRows = true;

                }
        }

        return noRows;
    }

}
