/*
 * Writes a debug event log to a file in the app's files directory. init, flushPending and the
 * logging methods do nothing unless DebugFlags.enabled is set, and all of them except init also
 * need active, which enable sets. init stores the collaborators and starts a pulse timer. The log
 * methods and flushPending build JSON objects and hand them to the synchronized writeEntry, which
 * opens the file lazily and writes each entry as numbered lines tagged with the session id. All
 * state is static and shared by every caller; shutdown logs a last message, clears active and
 * closes the file.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    private static final String[] strings = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    });

    static final String TAG = EventLogger.class.getSimpleName();

    private static LifecycleManager lifecycleManager = null;
    private static Context context = null;
    private static Store store = null;
    private static ActivityBindings bindings = null;
    /**
     * Gate for all output, set by enable and cleared by shutdown.
     */
    static boolean active = false;
    /**
     * Set once the session record has been written, so flushPending sends it only once.
     */
    private static boolean initialSent = false;
    static long lastSendTime = 0;
    private static java.util.Timer timer = null;
    private static java.io.OutputStreamWriter writer = null;
    /**
     * Running line number across all entries; shutdown does not reset it, so numbering continues
     * if the file is reopened.
     */
    private static int lineCount = 0;
    /**
     * Filled when the file is opened and placed in every written line.
     */
    private static String sessionId = null;

    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 111;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    public static void init(LifecycleManager manager, Context appContext, Store resultStore, ActivityBindings activityBindings) {
        if (DebugFlags.enabled) {
            lifecycleManager = manager;
            context = appContext;
            store = resultStore;
            bindings = activityBindings;
            // The null check keeps repeated init calls from starting more timers, although those
            // calls still replace the stored collaborators. PulseTask first runs after one second
            // and then every second, with each run timed from the previous one under
            // Timer.schedule.
            if (timer == null) {
                timer = new java.util.Timer();
                timer.schedule(new PulseTask(),1000,1000);
            }
        }
    }

    public static void enable() {
        active = true;
    }

    public static synchronized void shutdown() {
        // The closing message must be logged before active is cleared, because logMessage writes
        // nothing when inactive.
        logMessage(strings[9]);
        active = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            } finally {
                // Nulling the writer even after a failed close makes the next write after enable
                // reopen the file and fetch a new session id.
                writer = null;
            }
        }
    }

    public static void resetSendTime() {
        lastSendTime = 0;
    }


    public static void flushPending() {
        if (DebugFlags.enabled) {
            if (active) {
                Log.i(TAG, strings[5]);
                // The session record is sent only once; if it is missing or its JSON conversion
                // throws, initialSent stays false and the next flush tries again.
                if (!initialSent) {
                    final SessionRecord session = store.getSessionRecord();
                    if (session != null) {
                        try {
                            writeEntry(strings[4], session.toJson());
                            initialSent = true;
                        } catch (JSONException je) {
                        }
                    }
                }
                // The current experiment data is written on every flush, followed by a view
                // refresh.
                final ExperimentData result = store.getCurrent();
                if (result != null) {
                    try {
                        writeEntry(strings[3], result.toJson());
                    } catch (JSONException je) {
                    }
                }
                bindings.getViewRefresher().refresh();
            }
        }
    }

    public static void logValue(String event, Object value) {
        logEventWithArgs(event, value,null,null);
    }

    public static void logEventWithArgs(String event, Object value, Object metric, Object[] args) {
        if (DebugFlags.enabled) {
            if (active) {
                // A null value is logged as strings[2], and text containing strings[0] or
                // strings[1] is dropped without writing anything.
                String text = (value == null) ? strings[2] : value.toString();
                if (text.contains(strings[0]) || text.contains(strings[1])) { return; }
                try {
                    JSONObject log = new JSONObject().put(event, text);
                    if (metric != null) { log.put("", metric.toString()); }
                    // Null arguments are skipped, so args {a, null, c} add only the entries keyed
                    // 0 and 2.
                    if (args != null) {
                        for (int i=0; i<args.length; i++) {
                            if (args[i] != null) { log.put("" + i, args[i].toString()); }
                        }
                    }
                    writeEntry("", log);
                } catch (JSONException je) {
                    // If building the object fails, an empty object is still written so the event
                    // leaves a line.
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logEvent(String msg, Object stackInfo) {
        logEventWithStack(msg, stackInfo,null,null);
    }

    public static void logEventWithStack(String msg, Object stackInfo, Object metric, Object[] args) {
        if (DebugFlags.enabled) {
            if (active) {
                String text = (stackInfo == null) ? strings[26] : stackInfo.toString();
                if (text.contains(strings[24]) || text.contains(strings[25])) { return; }
                try {
                    // Besides the text, the entry carries the current thread's stack trace
                    // rendered as one string.
                    JSONObject log = new JSONObject().put(msg, text)
                            .put(strings[23], java.util.Arrays.toString(Thread.currentThread().getStackTrace()));
                    if (metric != null) { log.put("", metric.toString()); }
                    if (args != null) {
                        for (int i=0; i<args.length; i++) {
                            if (args[i] != null) { log.put("" + i, args[i].toString()); }
                        }
                    }
                    writeEntry("", log);
                } catch (JSONException je) {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }


    public static void logMessage(String msg) {
        if (DebugFlags.enabled) {
            if (active) {
                try {
                    writeEntry("", new JSONObject().put(strings[11], msg)
                            .put(strings[10], java.util.Arrays.toString(Thread.currentThread().getStackTrace())));
                } catch (JSONException je) {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logFileList(String reason, List<? extends ElementData> elements) {
        if (DebugFlags.enabled) {
            if (active) {
                try {
                    JSONArray elemList = new JSONArray();
                    // Each element is converted with toJson; a JSONException from any of them
                    // makes the catch write an empty entry in place of the whole list.
                    for (ElementData e : elements) {
                        elemList.put(e.toJson());
                    }
                    writeEntry("", new JSONObject().put(strings[7], reason)
                            .put(strings[6], java.util.Arrays.toString(Thread.currentThread().getStackTrace()))
                            .put(strings[8], elemList));
                } catch (JSONException je) {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static synchronized void writeEntry(String note, JSONObject log) {
        if (DebugFlags.enabled) {
            if (active && (context != null)) {
                String line = "" + note + sessionId + "" + lineCount + "";
                // The file is opened on the first write after start or shutdown, in append mode so
                // that earlier output is kept.
                if (writer == null) {
                    try {
                        ApptimizeLogger.infoQuiet(TAG, strings[19] + context.getFilesDir().getAbsolutePath());
                        java.io.File file = new java.io.File(context.getFilesDir().getAbsolutePath(), strings[20]);
                        writer = new java.io.OutputStreamWriter(new FileOutputStream(file, true), strings[22]);
                        System.out.println(strings[21] + writer + strings[18] + file);
                        // The session id is set before logMessage so that the nested entry already
                        // carries it. That entry re-enters this method on the same lock with the
                        // writer now open, and it is written ahead of the entry that triggered the
                        // open.
                        sessionId = ThreadUtil.getSessionId(context, lifecycleManager);
                        logMessage(strings[17] + sessionId);
                    } catch (Exception e) {
                        // If opening fails before the writer is assigned, the writer stays null,
                        // this entry is skipped and the next call tries again.
                        ApptimizeLogger.errorQuiet(TAG, strings[16], e);
                   }
                }
                if (writer != null) {
                    try {
                        // The JSON is pretty-printed with four-space indents and split by
                        // strings[13], and each part becomes its own line with the next lineCount.
                        // A three-part entry starting at 10 uses 10, 11 and 12 and leaves
                        // lineCount at 13.
                        String[] msgParts = log.toString(4).split(strings[13]);
                        for (int i=0; i<msgParts.length; i++) {
                            String msg = "" + note + sessionId + "" + lineCount + strings[14] + msgParts[i];
                            lineCount++;
                            if (writer != null) {
                                try {
                                    // A failed write of one line is ignored, and the remaining
                                    // parts are still attempted.
                                    writer.write(msg + "\n");
                                } catch (Exception e) {
                                }
                            }
                        }
                        try {
                            // Flushing after every entry puts the lines in the file right away.
                            writer.flush();
                        } catch (Exception e) {
                        }
                    } catch (JSONException e) {
                        // A JSON formatting failure logs the note and the object instead of
                        // writing anything.
                        ApptimizeLogger.errorQuiet(TAG, strings[12] + note + strings[15] + log, e);
                    }
                }
                if (note.startsWith("")) initialSent = true;
                if (!note.startsWith("")) resetSendTime();
            }
        }
    }
}
