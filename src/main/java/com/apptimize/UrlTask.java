/*
 * Fetches a URL with a GET request and turns the JSON array it returns into a set of strings for
 * the caller's callback. The constructor pairs the url and callback in a Request and builds a
 * JsonArrayParser for the same url, whose request id this task takes over; run hands the task to
 * the connection manager, and parseStream reduces the parsed array to strings.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

// Fetches one URL list (a JSON array of strings) for targeting and hands the set to the request's callback.
class UrlTask extends StreamParser<Set<String>> implements Runnable {
    static final String URL_FORMAT = "%s";
    final Request request;
    private final JsonArrayParser parser;

    UrlTask(ConnectionManager manager, String url, Callback callback) {
        super(manager);
        this.request = new Request(url, callback);
        this.parser = new JsonArrayParser(manager, URL_FORMAT, url, null);
        // The task reports under the parser's request id, so both share one identity for this url.
        this.requestId = parser.requestId;
    }

    @Override
    public Set<String> parseStream(InputStream inputStream) {
        JSONArray array = parser.parseStream(inputStream);
        Set<String> values = new HashSet<String>();
        // The result is a set, so duplicate entries collapse into one.
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    @Override
    public void run() {
        connectionManager.execute(this, RequestOptions.GET, new UrlResponseListener(this));
    }

    interface Callback {
        void onResult(String url, Set<String> values);

        void onFailure(String url);
    }

    static class Request {
        final String url;
        final Callback callback;

        Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }
    }
}
