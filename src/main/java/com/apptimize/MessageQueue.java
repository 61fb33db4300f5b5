package com.apptimize;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live link to the dashboard: keeps the device's messages until the link runs, then exchanges them for the
 * dashboard's commands about once a second, on its own thread.
 */
class MessageQueue {
    static final String TAG = MessageQueue.class.getSimpleName();
    static final long INTERVAL = 1000L;

    private final String url;
    private final ServerConnection server;
    private final QueueListener listener;
    private final LinkedBlockingDeque<JSONObject> outbound = new LinkedBlockingDeque<JSONObject>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private ScheduledFuture<?> loop = null;
    private volatile boolean connected = false;

    MessageQueue(String url, ServerConnection server, QueueListener listener) {
        this.url = url;
        this.server = server;
        this.listener = listener;
    }

    void send(JSONObject message) {
        outbound.add(message);
    }

    // Runs the link; the messages kept so far go first.
    synchronized void start() {
        if (loop == null) {
            loop = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    exchange();
                }
            }, 0L, INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    // Hands over what is kept while the link runs, then holds the link; later messages wait for the next start.
    synchronized void flush() {
        if (loop != null) {
            loop.cancel(false);
            loop = null;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    exchange();
                }
            });
        }
    }

    // Drops the link's session after a message it could not take; the next exchange starts a new one.
    void reset() {
        connected = false;
        listener.onDisconnected();
    }

    String getUrl() {
        return url;
    }

    boolean isConnected() {
        return connected;
    }

    private void exchange() {
        JSONArray batch = new JSONArray();
        for (JSONObject message; (message = outbound.poll()) != null; ) {
            batch.put(message);
        }
        JSONArray commands;
        try {
            commands = server.exchange(url, batch);
            connected = true;
        } catch (IOException | JSONException e) {
            ApptimizeLogger.warning(TAG, String.valueOf(e));
            for (int i = batch.length() - 1; i >= 0; i--) {
                outbound.addFirst(batch.optJSONObject(i));
            }
            reset();
            return;
        }
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.optJSONObject(i);
            try {
                if (command == null) {
                    throw new JSONException(String.valueOf(commands.opt(i)));
                }
                listener.onMessage(command);
            } catch (JSONException | RuntimeException e) {
                ApptimizeLogger.warning(TAG, String.valueOf(e));
                reset();
            }
        }
    }
}
