package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the record of the session that receives events. A cached session keeps
 * its record in the preferences, so the next start finds it again.
 */
class Session {
    static final String logTag = Session.class.getSimpleName();

    private final AtomicReference<SessionRecord> record = new AtomicReference<>();
    private final boolean cached;
    volatile Writer writer;

    // A session held in memory only.
    Session() {
        this.cached = false;
    }

    // A session kept under key in the preferences; its record is read back now.
    Session(android.content.Context context, LifecycleManager lifecycleManager, String key) {
        this.cached = true;
        this.writer = new Writer(context, key);
        String stored = PreferenceStore.getInstance().getString(context, key, null);
        if (stored != null) {
            try {
                record.set(SessionRecord.fromJson(new JSONObject(stored), lifecycleManager));
            } catch (JSONException | RuntimeException e) {
                ApptimizeLogger.warning(logTag, String.valueOf(e));
            }
        }
    }

    SessionRecord getRecord() {
        return record.get();
    }

    void setRecord(SessionRecord sessionRecord) {
        record.set(sessionRecord);
    }

    boolean isCached() {
        return cached;
    }

    // Writes the record to the preferences.
    void flush() {
        Writer current = writer;
        if (current != null) {
            current.send(current.key);
        }
    }

    void clear() {
        record.set(null);
        flush();
    }

    // Writes the session's record under a key until it is shut down.
    class Writer {
        private final android.content.Context context;
        final String key;
        private volatile boolean open = true;

        Writer(android.content.Context context, String key) {
            this.context = context;
            this.key = key;
        }

        void send(String name) {
            if (!open) {
                return;
            }
            SessionRecord current = record.get();
            try {
                PreferenceStore.getInstance().putString(context, name,
                        current == null ? null : current.toJson().toString());
            } catch (JSONException e) {
                ApptimizeLogger.warning(logTag, String.valueOf(e));
            }
        }

        void shutdown() {
            open = false;
        }
    }
}
