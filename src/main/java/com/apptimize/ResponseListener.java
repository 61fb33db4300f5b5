/*
 * Follows the stages of a config fetch for a UrlFetchTask and writes the outcome into that task's
 * ConfigFetcher. onStart sets the success flag and onConnect and onFinish clear it. onResponse
 * applies the JSON body and stores whether applying it worked, so the final flag is whichever
 * stage the caller invokes last. The header named by strings[1] is stored as the etag only when
 * applying succeeded. Every stage also logs a debug line.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ResponseListener implements ConnectionListener<JSONObject> {
    final UrlFetchTask task;
    /**
     * Log texts and a header name, filled once when the class loads.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each string is decoded with a five-value rolling XOR
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 73;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ResponseListener(UrlFetchTask task) {
        this.task = task;
    }

    @Override // com.apptimize.ConnectionListener
    public void onResponse(JSONObject response, HttpURLConnection conn) {
        // The result of applying the response decides both the etag update and the success flag.
        boolean isHttpSuccess = ConfigFetcher.applyConfig(task.fetcher, response);
        if (isHttpSuccess) {
            // After a failed apply, the previously stored etag stays in place.
            ConfigFetcher.setEtag(task.fetcher, conn.getHeaderField(strings[1]));
        }
        ConfigFetcher.setLastFetchSucceeded(task.fetcher, isHttpSuccess);
        ApptimizeLogger.debugQuiet(ConfigFetcher.TAG, strings[0]);
    }

    @Override // com.apptimize.ConnectionListener
    public void onConnect(HttpURLConnection conn) {
        ApptimizeLogger.debugQuiet(ConfigFetcher.TAG, strings[2]);
        ConfigFetcher.setLastFetchSucceeded(task.fetcher, false);
    }

    @Override // com.apptimize.ConnectionListener
    public void onStart() {
        ApptimizeLogger.debugQuiet(ConfigFetcher.TAG, strings[3]);
        ConfigFetcher.setLastFetchSucceeded(task.fetcher, true);
    }

    @Override // com.apptimize.ConnectionListener
    public void onFinish() {
        ApptimizeLogger.debugQuiet(ConfigFetcher.TAG, strings[4]);
        ConfigFetcher.setLastFetchSucceeded(task.fetcher, false);
    }
}
