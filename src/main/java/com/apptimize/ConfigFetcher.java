package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

// Downloads the configuration from its addresses, sending the ETag of the one held so an unchanged one is not
// sent again, and hands a new one to the loader, which checks and stores it.
class ConfigFetcher implements ResultCallback {
    static final String TAG = ConfigFetcher.class.getSimpleName();
    final ApiClient client;
    final ConnectionManager manager;
    final DataLoader<JSONObject> loader;
    final ExecutorService executor;
    volatile String etag;
    volatile boolean lastFetchSucceeded;

    ConfigFetcher(ConnectionManager manager, DataLoader<JSONObject> loader, ExecutorService executor) {
        this.client = new ApiClient(manager);
        this.manager = manager;
        this.loader = loader;
        this.executor = executor;
    }

    Future<?> fetch() {
        return executor.submit(new UrlFetchTask(this, manager.getConfigUrls(), etag));
    }

    // A ConfigPoller's poll: fetch the configuration again.
    @Override
    public void onResult(ConfigPoller poller) {
        fetch();
    }

    // Ready once a fetch has brought a configuration; until then the poller keeps polling.
    @Override
    public boolean isReady() {
        return lastFetchSucceeded;
    }

    static boolean applyConfig(ConfigFetcher fetcher, JSONObject config) {
        try {
            fetcher.loader.setConfig(config);
            return true;
        } catch (RuntimeException e) {
            ApptimizeLogger.warning(TAG, String.valueOf(config), e);
            return false;
        }
    }

    static void setEtag(ConfigFetcher fetcher, String etag) {
        fetcher.etag = etag;
    }

    static void setLastFetchSucceeded(ConfigFetcher fetcher, boolean succeeded) {
        fetcher.lastFetchSucceeded = succeeded;
    }
}
