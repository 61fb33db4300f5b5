/*
 * Runs an Android Looper on its own named thread and hands it out through getLooper. create starts
 * the thread and blocks on a one-count latch until run has prepared the looper and stored it, so
 * callers get a holder whose looper is already set unless the wait is interrupted. getInstance
 * lazily creates one shared holder and returns it on every later call.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperHolder extends Thread {

    private static final String[] STRINGS = {decode(""), decode("")};

    private static final String TAG = LooperHolder.class.getSimpleName();

    /**
     * Counted down once by run after the looper field is assigned; startAndWait waits on it.
     */
    private final CountDownLatch readyLatch;

    private Looper looper;

    private LooperHolder() {
        super(STRINGS[0]);
        readyLatch = new CountDownLatch(1);
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Looper getLooper() {
        return looper;
    }

    private static LooperHolder instance;

    // The one looper thread shared by the callers that ask for it.
    public static synchronized LooperHolder getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public static LooperHolder create() {
        LooperHolder holder = new LooperHolder();
        holder.startAndWait();
        return holder;
    }

    private void startAndWait() {
        start();
        try {
            // If interrupted, the wait ends early and getLooper may still return null.
            readyLatch.await();
        } catch (InterruptedException e) {
            // ignored
        }
        ApptimizeLogger.debug(TAG, STRINGS[1] + looper);
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Signals only after myLooper has been stored, because loop below does not return while
        // the looper runs.
        readyLatch.countDown();
        Looper.loop();
    }

}
