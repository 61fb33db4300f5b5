/*
 * Runs reflective calls on one ExperimentApi target and reports the resulting checksums as events
 * for one category through ProcessSync. invokeAndGet looks up a method by name, then invokes it
 * and reads the target's checksum while holding the target's monitor. It records that call in a
 * thread-local, so that trackEvent and trackIfEnabled, while capturing, drop a matching event
 * raised on the same thread during the call. finishTracking notifies ProcessSync and then tracks
 * one final event.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    private final ExperimentApi target;
    private final ProcessSync processSync;
    private final String category;
    /**
     * Copied into an unmodifiable map, so later changes to the caller's map are not seen here.
     */
    private final Map<String, Method> methodsByName;
    /**
     * Name and arguments of the call invokeAndGet is running on this thread, or null outside such
     * a call.
     */
    private ThreadLocal<EventRecord> currentEvent = new ThreadLocal<EventRecord>();
    private static final String[] contents = {
            decode(""), decode(""), decode(""), decode("")
    };

    EventTracker(ExperimentApi target, ProcessSync processSync, String category, Map<String, Method> methods) {
        this.target = target;
        this.processSync = processSync;
        this.category = category;
        this.methodsByName = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
    }

    public ExperimentApi getTarget() {
        return target;
    }

    public Method findMethod(String methodName) {
        return methodsByName.get(methodName);
    }

    public long invokeAndGet(String methodName, Object... args){
        final long checksum;
        // One reserved name skips reflection and only reads the checksum under the target's lock.
        if (contents[2].equals(methodName)) {
            final long result;
            synchronized (target) {
                result = target.getChecksum();
            }
            return result;
        }
        final Method method = findMethod(methodName);
        // Set before invoking so that any event the method triggers on this thread can be matched
        // and suppressed.
        currentEvent.set(new EventRecord(methodName, args));
        try {
            // Invocation and checksum read share one lock on target, so no other caller locking
            // target can change it between the two.
            synchronized (target) {
                method.invoke(target, args);
                checksum = target.getChecksum();
            }
        } catch (IllegalAccessException e) {
            ApptimizeLogger.error(TAG, contents[1], e);
            // A failed call is logged and yields 0 in place of a checksum.
            return 0;
        } catch (InvocationTargetException e) {
            ApptimizeLogger.error(TAG, contents[3], e);
            return 0;
        } finally {
            // Cleared in finally so a thrown exception cannot leave a stale record that would
            // suppress later events.
            currentEvent.set(null);
        }
        return checksum;
    }


    public void trackEvent(String eventName, final long checksum, Object... args) {
        // First, check if we're capturing.
        if (processSync.isCapturing()) {
            // Check if we're in the middle of generating this event inside the trial run; don't generate an event if so.
            final EventRecord currentEvent = this.currentEvent.get();
            // Suppresses only when the name and every argument match element by element via
            // Arrays.equals; e.g. a record for (name, [1]) drops trackEvent(name, c, 1) but not
            // trackEvent(name, c, 2).
            if (currentEvent != null && currentEvent.name.equals(eventName)
                    && Arrays.equals(currentEvent.args, args)) {
                return;
            }
        }
        // Reached when not capturing, or while capturing when the event was not generated by the
        // running invokeAndGet call.
        processSync.recordEvent(category, eventName, checksum, args);
    }

    public void finishTracking(long checksum) {
        processSync.onFinish();
        // onFinish runs before the final event is tracked with the given checksum; trackEvent
        // still applies the same duplicate check.
        trackEvent(contents[0], checksum);
    }

    public boolean isEnabled() {
        return processSync.isCapturing();
    }

    /**
     * Same suppression as trackEvent, but the event goes out through postEvent rather than
     * recordEvent.
     */
    public void trackIfEnabled(String eventName, final long checksum, Object... args) {
        if (isEnabled()) {
            // Skip the event that is currently being generated inside the trial run.
            final EventRecord currentEvent = this.currentEvent.get();
            if (currentEvent != null && currentEvent.name.equals(eventName)
                    && Arrays.equals(currentEvent.args, args)) {
                return;
            }
        }
        processSync.postEvent(category, eventName, checksum, args);
    }

    public void logEventNoValue(String eventName, Object ... args) {
        processSync.logEvent(category, eventName, args);
    }

    public void logValue(final long checksum) {
        processSync.logValue(category, checksum);
    }

    public long currentValue() {
        // Reads the checksum without taking the target's lock, and returns 0 whenever capture is
        // off.
        return isEnabled() ? target.getChecksum() : 0;
    }

    /**
     * XORs each char with one of five keys cycling on index mod 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
