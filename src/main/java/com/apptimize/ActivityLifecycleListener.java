/*
 * Reports activity lifecycle changes to a DashboardClient. Starting or resuming an activity calls
 * setForeground(false), stamps lastActive with the current time and tracks a fixed event with that
 * time. Ending a session calls setForeground(true). The listener keeps no state of its own beyond
 * the client it was built with.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Date;

class ActivityLifecycleListener implements ActivityCallbacks {
    private static final String eventName;

    static {
        eventName = unmask("");
    }

    // Strings are stored XOR-masked and unmasked once when the class loads.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    final DashboardClient tracker;

    private ActivityLifecycleListener(DashboardClient tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSessionEnd() {
        this.tracker.setForeground(true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.tracker.setForeground(false);
        // lastActive is set before the event is tracked, so the event's millisecond time and its
        // Date argument come from the same instant.
        this.tracker.lastActive.set(new Date());
        this.tracker.trackTask.trackEvent(eventName, this.tracker.lastActive.get().getTime(), this.tracker.lastActive.get());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming is handled exactly like starting, so each resume also restamps lastActive and
        // tracks another event.
        onActivityStarted(activity);
    }

    /**
     * The second argument is ignored; this constructor only delegates to the private one.
     */
    ActivityLifecycleListener(DashboardClient tracker, VariantJson unused) {
        this(tracker);
    }
}
