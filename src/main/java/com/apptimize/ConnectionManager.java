package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The SDK's link to its server: configuration, results upload and URL lists, all under one base URL.
class ConnectionManager extends NetworkClient {
    static final String TAG = ConnectionManager.class.getSimpleName();
    static final Charset UTF8 = Charset.forName("UTF-8");

    final Random random = new Random();
    final String appKey;
    final String baseUrl;
    final JsonParser jsonParser = new JsonParser();

    // The regions' own server addresses; hidden like the code's other strings, and blank.
    private static final String[] REGION_URLS = {"", ""};

    static String regionUrl(ApptimizeOptions.ServerRegion region) {
        return ServerRegionIndex.regionOrdinals[region.ordinal()] == 2 ? REGION_URLS[1] : REGION_URLS[0];
    }

    ConnectionManager(String baseUrl, String appKey) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.appKey = appKey;
    }

    // Addresses the configuration is fetched from, in order (each request adds the app key).
    List<String> getConfigUrls() {
        return Collections.singletonList(baseUrl);
    }

    String getEventsUrl() {
        return baseUrl + appKey;
    }

    void fetch(String url, String etag, ConnectionListener<JSONObject> listener) {
        JsonStreamParser request = new JsonStreamParser(this, url, null);
        if (etag != null) {
            request.name = "If-None-Match";
            request.value = etag;
        }
        execute(request, RequestOptions.GET, listener);
    }

    // Posts the events; the connection of the server's 200 answer, or null (then the delay says when to try again).
    HttpURLConnection post(StreamParser<String> request, List<JSONObject> events, RetryDelay delay) {
        AtomicReference<HttpURLConnection> answer = new AtomicReference<HttpURLConnection>(null);
        byte[] body = new JSONArray(events).toString().getBytes(UTF8);
        execute(request, new RequestOptions("POST", body), new ConnectionCallback(this, answer, delay));
        return answer.get();
    }

    static String readText(InputStream stream) {
        return new String(StreamUtil.readAll(stream), UTF8);
    }

    static JSONArray parseJsonArray(ConnectionManager manager, InputStream stream) {
        try {
            return new JSONArray(readText(stream));
        } catch (JSONException e) {
            throw sneakyThrow(new IOException(e));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class JsonParser {
        JSONObject parse(InputStream stream) throws ParserException {
            try {
                return new JSONObject(readText(stream));
            } catch (JSONException e) {
                throw new ParserException(e);
            }
        }
    }
}
