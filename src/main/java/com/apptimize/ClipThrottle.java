/*
 * Detects bursts of recorded timestamps and, on a burst, puts a token on the clipboard. register
 * hands a receiver for this instance to the component factory. That receiver feeds timestamps
 * through recordTimestamp into the synchronized addTimestamp, which keeps the last four in a ring.
 * When all four lie within 20 seconds of the current wall-clock time, copyToClipboard clears the
 * ring, starts a 20-second cooldown and sends the token through ThreadUtil.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

import java.util.Calendar;

public class ClipThrottle {

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    private static final String[] strings = decode(new String[] {
            "", "", "", ""
    });

    private static final String TAG = ClipThrottle.class.getSimpleName();

    private static final int THRESHOLD = 4;
    private static final int TIMELIMIT = 20000;
    private static final int COOLDOWN = 20000;

    private final Context context;
    private long cooldownUntil = 0;
    private int index;
    private long[] timestamps = new long[THRESHOLD];

    public ClipThrottle(Context context) {
        this.context = context;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so positions
     * 0, 5 and 10 share a key, and each result is interned.
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    public void register(final ComponentFactory componentFactory) {
        ClipThrottleReceiver clipThrottleReceiver = new ClipThrottleReceiver(this, null);
        componentFactory.create(clipThrottleReceiver);
    }

    private synchronized void addTimestamp(long timestamp) {
        long now = Calendar.getInstance().getTimeInMillis();
        // Timestamps that arrive during the cooldown are dropped rather than stored, so a new
        // burst needs four fresh ones after it ends.
        if (now < cooldownUntil) {
            return;
        }

        if (index >= THRESHOLD) {
            index = 0;
        }
        timestamps[index] = timestamp;
        index++;

        if (isRapid()) {
            copyToClipboard();
        }
    }

    private boolean isRapid() {
        long now = Calendar.getInstance().getTimeInMillis();
        for (long timestamp : timestamps) {
            // A slot still holding 0 after a reset always fails this test, so a burst needs four
            // real entries; with TIMELIMIT 20000, a stamp from 20001 ms ago returns false and one
            // from 19999 ms ago passes.
            if (timestamp + TIMELIMIT < now) {
                return false;
            }
        }
        return true;
    }

    private void copyToClipboard() {
        // Set cooldown
        cooldownUntil = Calendar.getInstance().getTimeInMillis() + COOLDOWN;
        // Clearing the ring and the index keeps the same four stamps from triggering again once
        // the cooldown ends.
        timestamps = new long[THRESHOLD];
        index = 0;
        String token;
        // When renewing the stored token yields null, a newly generated token is used instead.
        if ((token = ApptimizeManager.renewStoredToken(context)) == null) {
            token = ApptimizeManager.generateToken(context);
        }
        final ClipData data = ClipData.newPlainText(strings[3], strings[0] + token);

        ThreadUtil.runClipDataOperation(context, data, strings[1]);

        ApptimizeLogger.debugForced(TAG, strings[2]);
    }

    // Lets the receiver record a timestamp through the private synchronized method.
    static void recordTimestamp(ClipThrottle clipThrottle, long timestamp) {
        clipThrottle.addTimestamp(timestamp);
    }
}
