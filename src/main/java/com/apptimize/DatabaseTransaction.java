/*
 * Wraps one SQLite transaction on the event database behind the EventQueue interface. The
 * constructor opens a writable database and begins the transaction, and the read methods pass that
 * database to the helper. endTransaction commits only if markSuccessful was called first and rolls
 * back otherwise. The object must not be used after endTransaction, since the database reference
 * is cleared.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements EventQueue {
    final EventDatabaseHelper helper;
    protected SQLiteDatabase database;

    public DatabaseTransaction(EventDatabaseHelper eventDatabaseHelper) {
        this.helper = eventDatabaseHelper;
        // Opening and beginning here means the transaction is already active when the constructor
        // returns.
        database = helper.openWritable();
        database.beginTransaction();
    }

    @Override
    public void markSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        try {
            database.endTransaction();
        } finally {
            // Cleared in finally so even a failing end drops the handle; any later call on this
            // object would hand the helper a null database.
            database = null;
        }
    }

    @Override
    public String readString(String key) {
        return helper.getKeyValue(database, key);
    }

    @Override
    public List<JSONObject> readJsonList() {
        return helper.loadEvents(database);
    }

    @Override
    public int count() {
        return helper.countEvents(database);
    }

    @Override
    public JSONObject readJson() {
        return helper.loadConfig(database);
    }
}
