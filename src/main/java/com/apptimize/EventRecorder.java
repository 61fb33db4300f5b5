/*
 * Records each event type at most once and forwards it to an EventSender, buffering events
 * recorded before any sender exists. The map of recorded events and the sender reference are
 * guarded by the instance lock, while calls to the sender happen outside it. Error and log helpers
 * wrap their details in ExceptionReport or LogEntry maps and funnel them through recordEvent. The
 * handle methods create and identify Handle objects tied to this recorder.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder {

    private EventSender sender;
    /**
     * Keeps every recorded event, not just unsent ones. Entries are never removed, which is what
     * turns later records of the same type into no-ops.
     */
    private Map<EventType, Map<String, Object>> pendingEvents;

    public EventRecorder() {
        pendingEvents = new HashMap<>();
    }

    // Sets the sender once and replays the events recorded so far into it.
    public void setSink(EventSender sender) {
        Map<EventType, Map<String, Object>> recorded;

        synchronized (this) {
            // A second call is ignored, so the first sender is kept and the buffered events are
            // not replayed twice.
            if ((this.sender == null)) {
                this.sender = sender;
            } else {
                return;
            }
            // Copying under the lock lets the replay loop run without holding it while other
            // threads keep recording.
            recorded = new HashMap<>(pendingEvents);
        }

        for (Map.Entry<EventType, Map<String, Object>> e : recorded.entrySet()) {
            sender.trackPayload(e.getKey().getName(), e.getValue());
        }
    }

    public void recordEvent(EventType type) {
        recordEvent(type, new HashMap<String, Object>());
    }

    public void recordError(EventType errorType, Exception exception) {
        recordEvent(errorType, new ExceptionReport(this, exception));
    }

    // Each event type is recorded only once.
    public void recordEvent(EventType eventType, Map<String, Object> attributes) {
        // The attributes are copied before storing, so later changes to the caller's map do not
        // alter the recorded or sent event.
        final Map<String, Object> finalAttributes = new HashMap<>(attributes);
        final EventSender sender;

        synchronized (this) {
            // Example: recording LOG_MESSAGE twice stores and sends only the first call's
            // attributes; the second call returns here.
            if (pendingEvents.containsKey(eventType)) {
                return;
            }

            pendingEvents.put(eventType, finalAttributes);
            // The sender is read under the lock. If it is still null, setSink will replay this
            // entry later.
            sender = this.sender;
        }

        if (sender != null) {
            sender.trackPayload(eventType.getName(), finalAttributes);
        }
    }

    public void logError(String methodName, String message, String secret) {
        log(methodName, true, message, secret);
    }

    public void logInfo(String methodName, String message, String secret) {
        log(methodName, false, message, secret);
    }

    private static final String[] strings;

    static {
        String[] masked = new String[]{"", ""};
        String[] g = new String[masked.length];
        for (int a = 0; a < masked.length; a++) {
            g[a] = unmask(masked[a]);
        }
        strings = g;
    }

    // Strings are stored XOR-masked and unmasked once when the class loads.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public void log(String methodName, boolean error, String message, String secret) {
        if (error) {
            // Errors are always logged with their message. The secret is written to the log only
            // when DebugFlags.verbose is set.
            ApptimizeLogger.warningForced(methodName, strings[1] + message);
        }
        if (DebugFlags.verbose) {
            ApptimizeLogger.warningForced(methodName, strings[0] + secret);
        }
        // An empty secret skips encryption. Any other secret is encrypted with
        // StreamUtil.encryptWithPublicKey before it is stored.
        String encrypted = "".equals(secret)?"":StreamUtil.encryptWithPublicKey(secret);
        // Because LOG_MESSAGE is recorded once per recorder, only the first logged message is kept
        // and sent.
        recordEvent(EventType.LOG_MESSAGE, new LogEntry(this, message, encrypted));
    }

    public String describe(LifecycleManager manager) {
        // Builds and registers a Handle that is not returned, then asks NameUtil for the name tied
        // to the manager and the Handle class.
        Handle handle = new Handle(this, null);

        handle.register(null, "");

        return NameUtil.nameFor(manager, Handle.class);
    }

    public static String getDefaultName() {
        return NameUtil.keyFor(Handle.class);
    }

    public String extractName(Object handle) {
        // Returns null for anything that is not a Handle.
        if ((handle instanceof Handle)) {
            return ((Handle) handle).id;
        }
        return null;
    }

    public Object createHandle()  {
        return new Handle(this, null);
    }
}
