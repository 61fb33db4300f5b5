/*
 * Starts a fetch for each URL in a list through the fetcher's client. Every request gets the same
 * etag and a ResponseListener tied to this task. A static block builds a log prefix once at class
 * load, and each URL is logged with that prefix at debug level before its request goes out.
 */
package com.apptimize;

import java.util.List;

class UrlFetchTask extends BaseRunnable {
    /**
     * Prefix placed before each URL in the debug log line.
     */
    private static final String logPrefix;
    final ConfigFetcher fetcher;
    final String etag;
    final List<String> urls;

    // XOR-decodes the string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        // A one-char array is transformed first; other lengths start at the completion check,
        // which moves to the transform while chars remain.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    // The key for each char depends on pos % 5, so the pattern repeats every five
                    // chars.
                    switch (pos % 5) {
                        case 0:
                            key = 112;
                            break;
                        case 1:
                            key = 92;
                            break;
                        case 2:
                            key = 48;
                            break;
                        case 3:
                            key = 105;
                            break;
                        default:
                            key = 88;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    // When the array is non-empty, the loop exits after one char per pass and
                    // returns to the completion check.
                    if (end != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                state = 1;
                continue;
            }
            if (end <= pos) {
                logPrefix = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    UrlFetchTask(ConfigFetcher fetcher, List<String> urls, String etag) {
        this.fetcher = fetcher;
        this.urls = urls;
        this.etag = etag;
    }

    @Override
    public void run() {
        // URLs are fetched in list order; an empty list starts no fetch.
        for (String url : this.urls) {
            ApptimizeLogger.debugQuiet(ConfigFetcher.TAG, logPrefix + url);
            // Each request gets its own new ResponseListener that refers back to this task.
            this.fetcher.client.fetch(url, this.etag, new ResponseListener(this));
        }
    }
}
