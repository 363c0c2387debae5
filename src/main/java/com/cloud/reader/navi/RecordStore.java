/*
 * Stores opened recommendations as (id, type) rows in a SQLite table keyed on that pair, so each
 * pair appears at most once. Call open before insert or contains; close releases the database and
 * clears the handle.
 */
package com.cloud.reader.navi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The recommendations the user has opened. */
public class RecordStore extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public RecordStore(Context context) {
        super(context, "navi_records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (id INTEGER NOT NULL, type INTEGER NOT NULL, PRIMARY KEY (id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Both insert and contains use this handle, so they need open first and fail after close.
        db = getWritableDatabase();
    }

    /** False when it was recorded already. */
    public boolean insert(long id, int type) {
        // Checking first turns a repeated pair into a false return instead of a primary-key
        // violation.
        if (contains(id, type)) {
            return false;
        }
        db.execSQL("INSERT INTO records (id, type) VALUES (?, ?)", new Object[]{id, type});
        return true;
    }

    public boolean contains(long id, int type) {
        // The id and type go in as strings; the columns' INTEGER affinity converts them for the
        // comparison.
        Cursor c = db.rawQuery("SELECT 1 FROM records WHERE id = ? AND type = ?",
                new String[]{String.valueOf(id), String.valueOf(type)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }
}
