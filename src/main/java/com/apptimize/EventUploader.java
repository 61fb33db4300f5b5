package com.apptimize;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Uploads the stored events: reads them, posts them to the server (again after the retry delay while the server
// answers with an error status) and hands the answer to the event pipeline, which removes the sent events. It runs at
// the start and each time the app leaves the foreground.
class EventUploader extends StreamParser<String> implements Runnable, ActivityCallbacks {
    final EventSender sender;
    final ScheduledExecutorService executor;
    final RetryDelay delay = new RetryDelay();

    EventUploader(ConnectionManager manager, EventSender sender, ScheduledExecutorService executor) {
        super(manager);
        this.sender = sender;
        this.executor = executor;
        this.requestId = manager.getEventsUrl();
        this.contentType = "application/json";
    }

    @Override
    public String parseStream(InputStream inputStream) {
        return ConnectionManager.readText(inputStream);
    }

    // The app left the foreground: upload what it recorded.
    @Override
    public void onSessionEnd() {
        executor.execute(this);
    }

    @Override
    public synchronized void run() {
        List<JSONObject> events = sender.readStoredEvents();
        if (events.isEmpty()) {
            return;
        }
        HttpURLConnection answer = connectionManager.post(this, events, delay);
        if (answer != null) {
            sender.uploadEvents(events, answer);
            return;
        }
        long wait = delay.getDelay();
        if (wait == 0 || wait > RetryDelay.MAX) {
            delay.reset();
        } else {
            executor.schedule(this, wait, TimeUnit.MILLISECONDS);
        }
    }
}
