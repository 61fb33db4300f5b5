/*
 * Stores analytics events, a config row and key/value pairs in an SQLite database, keeping one
 * helper per Environment in a static map filled by getInstance. createEventQueue checks whether
 * the schema is ready or the database file exists: if neither, it submits a one-time background
 * task on the supplied executor and returns a ReadyEventQueue, otherwise a DatabaseTransaction
 * over this helper. The insert, load, count and delete helpers take the SQLiteDatabase as a
 * parameter, so the caller controls how they are grouped. openWritable runs the onCreate
 * statements once per instance and then flips schemaReady, which databaseExists reads. Every SQL
 * statement, table or column name, log message and database name comes by index from stringTable,
 * which the static initializer fills before any method runs.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the store and its own Provider, since provide hands back this same object.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper implements EventStore, Provider {

    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    static final String logTag = EventDatabaseHelper.class.getSimpleName();

    /**
     * Computed from the environment and passed to the superclass as well, so the file checked in
     * databaseExists is the one the helper opens.
     */
    private final String databaseName;
    /**
     * Kept only for the getDatabasePath lookup in databaseExists.
     */
    private Context context;
    private AtomicBoolean initScheduled = new AtomicBoolean(false); // true if we have scheduled asynchronous init
    private AtomicBoolean schemaReady = new AtomicBoolean(false); // true once openWritable has created the schema
    /**
     * Runs the background task submitted by scheduleInit; this class submits to it but never shuts
     * it down.
     */
    private final ThreadPoolExecutor executor;

    /**
     * Holds 41 entries, looked up by fixed index throughout the class; the static block below
     * writes every slot exactly once.
     */
    private static final String[] stringTable = new String[41];
    static {
        // enumIdx starts at -1 so the first pass falls into the default case, which writes slot 0.
        int idx = 0; String tmp = ""; char[] tmpChars; int enumIdx = -1;
        decoding: for(;;) {
            tmpChars = tmp.toCharArray();
            // each character is XORed with a key that repeats every five positions
            for(int i=0; i<tmpChars.length; i++) {
                int key;
                switch(i % 5) {
                    case 0:
                        key = 118; break;
                    case 1:
                        key = 96; break;
                    case 2:
                        key = 19; break;
                    case 3:
                        key = 70; break;
                    default:
                        key = 4; break;
                }
                tmpChars[i] = (char) (tmpChars[i] ^ key);
            }
            // Each result is interned, so equal entries share a single String instance.
            String cypherText = new String(tmpChars).intern();
            // Works as a state machine: the default case stores slot 0 and sets enumIdx to 0, case
            // n stores slot n+1 and advances to n+1, and case 39 stores slot 40 and leaves the
            // loop, so the loop runs exactly 41 times.
            switch(enumIdx) {
                case 0:
                    stringTable[idx] = cypherText;
                    idx=2; tmp = "";
                    enumIdx = 1; break;
                case 1:
                    stringTable[idx] = cypherText;
                    idx=3; tmp = "";
                    enumIdx = 2; break;
                case 2:
                    stringTable[idx] = cypherText;
                    idx=4; tmp = "";
                    enumIdx = 3; break;
                case 3:
                    stringTable[idx] = cypherText;
                    idx=5; tmp = "";
                    enumIdx = 4; break;
                case 4:
                    stringTable[idx] = cypherText;
                    idx=6; tmp = "";
                    enumIdx = 5; break;
                case 5:
                    stringTable[idx] = cypherText;
                    idx=7; tmp = "";
                    enumIdx = 6; break;
                case 6:
                    stringTable[idx] = cypherText;
                    idx=8; tmp = "";
                    enumIdx = 7; break;
                case 7:
                    stringTable[idx] = cypherText;
                    idx=9; tmp = "";
                    enumIdx = 8; break;
                case 8:
                    stringTable[idx] = cypherText;
                    idx=10; tmp = "";
                    enumIdx = 9; break;
                case 9:
                    stringTable[idx] = cypherText;
                    idx=11; tmp = "";
                    enumIdx = 10; break;
                case 10:
                    stringTable[idx] = cypherText;
                    idx=12; tmp = "";
                    enumIdx = 11; break;
                case 11:
                    stringTable[idx] = cypherText;
                    idx=13; tmp = "";
                    enumIdx = 12; break;
                case 12:
                    stringTable[idx] = cypherText;
                    idx=14; tmp = "";
                    enumIdx = 13; break;
                case 13:
                    stringTable[idx] = cypherText;
                    idx=15; tmp = "";
                    enumIdx = 14; break;
                case 14:
                    stringTable[idx] = cypherText;
                    idx=16; tmp = "";
                    enumIdx = 15; break;
                case 15:
                    stringTable[idx] = cypherText;
                    idx=17; tmp = "";
                    enumIdx = 16; break;
                case 16:
                    stringTable[idx] = cypherText;
                    idx=18; tmp = "";
                    enumIdx = 17; break;
                case 17:
                    stringTable[idx] = cypherText;
                    idx=19; tmp = "";
                    enumIdx = 18; break;
                case 18:
                    stringTable[idx] = cypherText;
                    idx=20; tmp = "";
                    enumIdx = 19; break;
                case 19:
                    stringTable[idx] = cypherText;
                    idx=21; tmp = "";
                    enumIdx = 20; break;
                case 20:
                    stringTable[idx] = cypherText;
                    idx=22; tmp = "";
                    enumIdx = 21; break;
                case 21:
                    stringTable[idx] = cypherText;
                    idx=23; tmp = "";
                    enumIdx = 22; break;
                case 22:
                    stringTable[idx] = cypherText;
                    idx=24; tmp = "";
                    enumIdx = 23; break;
                case 23:
                    stringTable[idx] = cypherText;
                    idx=25; tmp = "";
                    enumIdx = 24; break;
                case 24:
                    stringTable[idx] = cypherText;
                    idx=26; tmp = "";
                    enumIdx = 25; break;
                case 25:
                    stringTable[idx] = cypherText;
                    idx=27; tmp = "";
                    enumIdx = 26; break;
                case 26:
                    stringTable[idx] = cypherText;
                    idx=28; tmp = "";
                    enumIdx = 27; break;
                case 27:
                    stringTable[idx] = cypherText;
                    idx=29; tmp = "";
                    enumIdx = 28; break;
                case 28:
                    stringTable[idx] = cypherText;
                    idx=30; tmp = "";
                    enumIdx = 29; break;
                case 29:
                    stringTable[idx] = cypherText;
                    idx=31; tmp = "";
                    enumIdx = 30; break;
                case 30:
                    stringTable[idx] = cypherText;
                    idx=32; tmp = "";
                    enumIdx = 31; break;
                case 31:
                    stringTable[idx] = cypherText;
                    idx=33; tmp = "";
                    enumIdx = 32; break;
                case 32:
                    stringTable[idx] = cypherText;
                    idx=34; tmp = "";
                    enumIdx = 33; break;
                case 33:
                    stringTable[idx] = cypherText;
                    idx=35; tmp = "";
                    enumIdx = 34; break;
                case 34:
                    stringTable[idx] = cypherText;
                    idx=36; tmp = "";
                    enumIdx = 35; break;
                case 35:
                    stringTable[idx] = cypherText;
                    idx=37; tmp = "";
                    enumIdx = 36; break;
                case 36:
                    stringTable[idx] = cypherText;
                    idx=38; tmp = "";
                    enumIdx = 37; break;
                case 37:
                    stringTable[idx] = cypherText;
                    idx=39; tmp = "";
                    enumIdx = 38; break;
                case 38:
                    stringTable[idx] = cypherText;
                    idx=40; tmp = "";
                    enumIdx = 39; break;
                case 39:
                    stringTable[idx] = cypherText;
                    // The labeled break leaves the outer infinite loop; without it the block would
                    // never terminate.
                    break decoding;
                default:
                    stringTable[idx] = cypherText;
                    idx=1; tmp = "";
                    enumIdx = 0; break;
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent callers asking for the same environment share one
     * helper; once a helper exists, later context and executor arguments are ignored.
     */
    public static synchronized Provider getInstance(
            final Context context,
            final Environment environment,
            ThreadPoolExecutor executor) {
        if(!instances.containsKey(environment)) {
            Provider provider = new EventDatabaseHelper(context, environment, executor);
            instances.put(environment, provider);
        }
        return instances.get(environment);
    }

    /**
     * Only getInstance writes to this map and nothing removes entries, so each helper lives for
     * the rest of the process.
     */
    static private Map<Environment, Provider> instances = new HashMap<Environment, Provider>();

    public EventDatabaseHelper(final Context context, Environment environment, ThreadPoolExecutor executor) {
        // Passes schema version 6 and the default cursor factory; opening an existing file with a
        // lower version makes SQLiteOpenHelper call onUpgrade.
        super(context, resolveDatabaseName(environment), null, 6);
        this.databaseName = resolveDatabaseName(environment);
        this.context = context;
        this.executor = executor;
    }

    private static String resolveDatabaseName(Environment environment) {
        // Only SECONDARY maps to slot 12; every other value, including null, maps to slot 11.
        return environment == Environment.SECONDARY ? stringTable[12] : stringTable[11];
    }

    @Override
    public void resetDatabase() {
        // Opening may itself trigger onCreate or onUpgrade before the statements below run.
        SQLiteDatabase database = getWritableDatabase();
        ApptimizeLogger.warning(logTag, stringTable[38] + databaseName);
        // Runs the slot 40 and slot 39 statements before onCreate, so the onCreate statements are
        // reapplied after them.
        database.execSQL(stringTable[40]);
        database.execSQL(stringTable[39]);
        onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // openWritable, resetDatabase and onUpgrade also call this directly, so these two
        // statements can run against a database that already holds the schema.
        db.execSQL(stringTable[0]);
        db.execSQL(stringTable[1]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same five statements whatever the versions, adds slot 7 only below version 5,
        // and ignores newVersion; for example, 4 to 6 runs six statements plus onCreate, while 5
        // to 6 skips slot 7.
        db.execSQL(stringTable[6]);
        db.execSQL(stringTable[9]);
        db.execSQL(stringTable[5]);
        db.execSQL(stringTable[8]);
        db.execSQL(stringTable[10]);
        if (oldVersion < 5) {
            db.execSQL(stringTable[7]);
        }
        onCreate(db);
    }

    private void insertEvent(SQLiteDatabase database, ApptimizeEvent event) throws JSONException {
        // A null event throws instead of being skipped, which stops insertEvents at that element.
        if (event == null) {
            throw new NullPointerException();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(stringTable[16], event.id);
        // toJson can throw JSONException; it propagates to insertEvents, which logs it and moves
        // on.
        contentValues.put(stringTable[13], event.toJson().toString());
        long eventId = database.insert(stringTable[14], null, contentValues);
        // SQLiteDatabase.insert reports failure by returning -1, so a failed row is logged rather
        // than thrown.
        if (eventId == -1) {
            ApptimizeLogger.errorForced(logTag, stringTable[15]);
        }
    }

    void insertEvents(SQLiteDatabase database, List<ApptimizeEvent> eventList) {
        // Null and empty lists are logged as warnings and return before the database is touched.
        if (eventList == null) {
            ApptimizeLogger.warning(logTag, stringTable[34]);
            return;
        }
        if (eventList.isEmpty()) {
            ApptimizeLogger.warning(logTag, stringTable[35]);
            return;
        }
        // Each event gets its own insert; a JSON failure skips only that event, so with three
        // events where the second fails, the first and third are still inserted.
        for (ApptimizeEvent event : eventList) {
            try {
                insertEvent(database, event);
            } catch (JSONException e) {
                ApptimizeLogger.error(logTag, stringTable[33], e);
            }
        }
    }

    /**
     * Never returns null: rows whose text does not parse are logged and skipped, and a failing
     * query is logged and yields whatever was collected before it, possibly an empty list.
     */
    List<JSONObject> loadEvents(SQLiteDatabase database) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(stringTable[17], new String[0]);
            // On an empty cursor moveToFirst leaves isAfterLast true, so the body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                try {
                    events.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    ApptimizeLogger.error(logTag, stringTable[19], e);
                }
            }
        } catch (Exception e) {
            ApptimizeLogger.error(logTag, stringTable[18], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Reads an integer from column 0 of the first row and returns 0 when there is no row or the
     * query throws.
     */
    final int countEvents(SQLiteDatabase database) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery(stringTable[37], new String[0]);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            ApptimizeLogger.error(logTag, stringTable[36], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the JSON in column 1 of the first row only, or null when there are no rows or
     * reading fails.
     */
    final JSONObject loadConfig(SQLiteDatabase database) {
        Cursor cursor = null;
        JSONObject jsonConfig = null;
        try {
            cursor = database.rawQuery(stringTable[32], new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject json = new JSONObject(cursor.getString(1));
                long id = ApptimizeEvent.readId(json);
                // Compares column 0 with the id stored inside the JSON; a mismatch is logged
                // forcibly, but the config is still returned.
                if (id != cursor.getLong(0)) {
                    ApptimizeLogger.errorForced(logTag, stringTable[30]);
                }
                jsonConfig = json;
            }
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, stringTable[29], e);
        } catch (Exception e) {
            ApptimizeLogger.error(logTag, stringTable[31], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonConfig;
    }

    /**
     * Joins the ids read from the events with the slot 25 separator and removes them in a single
     * delete; for ids 3 and 7 the list is 3, the separator, then 7.
     */
    void deleteEvents(SQLiteDatabase database, List<JSONObject> events) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i != events.size(); i++) {
            try {
                long id = ApptimizeEvent.readId(events.get(i));
                if (i != 0) {
                    ids.append(stringTable[25]);
                }
                ids.append(id);
            } catch (JSONException e) {
                ApptimizeLogger.error(logTag, stringTable[26], e);
            }
        }

        int rowsDeleted = database.delete(stringTable[23], stringTable[24] + ids.toString() + "", new String[0]);
        // A count that differs from the number of events, for example when some rows were already
        // gone, is logged at info level and does not throw.
        if (rowsDeleted != events.size()) {
            ApptimizeLogger.info(logTag, stringTable[27] + events.size() + stringTable[28] + rowsDeleted);
        }
    }

    void insertKeyValue(SQLiteDatabase database, String key, String value) {
        // Null key or value throws before the database is touched.
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("", key);
        contentValues.put("", value);
        long rowId = database.insert(stringTable[2], null, contentValues);
        // As with events, a failed insert is logged forcibly and not thrown.
        if (rowId == -1) {
            ApptimizeLogger.errorForced(logTag, stringTable[3]);
        }
    }

    void deleteKeyValue(SQLiteDatabase database, String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // The key is bound as a statement argument rather than concatenated into the SQL text.
        database.execSQL(stringTable[4], new Object[]{key});
    }

    /**
     * Returns column 0 of the first matching row, or null when nothing matches or the query
     * throws; the key is added to the error log.
     */
    String getKeyValue(SQLiteDatabase database, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(stringTable[21], new String[]{key});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            ApptimizeLogger.error(logTag, stringTable[22] + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Shares the instance lock with createEventQueue; a ready schema wins, and a pending init
     * reports false even if the file already exists, so callers keep receiving ReadyEventQueue
     * until the schema is marked ready.
     */
    private synchronized boolean databaseExists() {
        if (schemaReady.get()) {
            return true;
        }
        if (initScheduled.get()) {
            return false;
        }
        File file = context.getDatabasePath(databaseName);
        return file.exists();
    }

    /**
     * Schedules creation of the database on a background thread,
     * unless the schema is ready or creation has already been scheduled.
     */
    private void scheduleInit() {
        // compareAndSet lets exactly one caller submit the task even under concurrent calls;
        // nothing shown resets initScheduled, so a later call never submits again.
        if(!schemaReady.get() && initScheduled.compareAndSet(false, true)) {
            ApptimizeLogger.infoQuiet(logTag, stringTable[20] + databaseName);
            executor.submit(new ScheduleTask(this));
        }
    }

    final SQLiteDatabase openWritable() {
        // getWritableDatabase runs first so that SQLiteOpenHelper's own create or upgrade step
        // finishes before the onCreate statements run below.
        SQLiteDatabase database = getWritableDatabase();
        if(!schemaReady.get()) {
            // Runs the onCreate statements on the first call per instance; later calls skip
            // straight to returning the database.
            onCreate(database);
            schemaReady.set(true);
        }
        return database;
    }

    @Override
    public synchronized EventQueue createEventQueue() {
        if(!databaseExists()) {
            scheduleInit();
            return new ReadyEventQueue(this);
        }
        return new DatabaseTransaction(this);
    }

    @Override
    public EventSink createEventSender() {
        // Creates a new JsonEventSender around this helper on every call.
        return new JsonEventSender(this);
    }

    @Override
    public EventStore provide() {
        return this;
    }

    // Keeps the variants one evaluation found this device in, each under its variant id.
    @Override
    public void add(List<Event> variants) {
        // Opens one sink for the whole list and calls markSuccessful only after every variant is
        // stored, while endTransaction always runs in the finally block, so a failure midway ends
        // the transaction without marking it successful.
        try {
            EventSink sink = createEventSender();
            try {
                for (Event variant : variants) {
                    // The variant id is converted to a string to serve as the storage key, and the
                    // variant's JSON text is stored as the value.
                    sink.store(String.valueOf(variant.getVariantId()), variant.toJson().toString());
                }
                sink.markSuccessful();
            } finally {
                sink.endTransaction();
            }
        } catch (RuntimeException e) {
            // The evaluation goes on without them when the database can't be opened.
            ApptimizeLogger.errorForced(logTag, String.valueOf(e), e);
        }
    }
}
