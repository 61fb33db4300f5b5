/*
 * Reports how a URL task's request ended to that request's callback. onResponse passes the
 * returned set of strings to onResult, while onStart, onConnect and onFinish each call onFailure
 * for the same URL. Each path first logs a fixed message under the ExperimentManager tag. All
 * request data is read through the owning task's request.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class UrlResponseListener implements ConnectionListener<Set<String>>
{
    final UrlTask owner;
    /**
     * By use, index 4 is the success log, indexes 3 and 2 surround the URL in the debug line, 1 is
     * the onStart error, 0 the onConnect message and 5 the onFinish message.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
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
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 30;
                                break;
                            case 1:
                                key = 72;
                                break;
                            case 2:
                                key = 109;
                                break;
                            case 3:
                                key = 51;
                                break;
                            default:
                                key = 66;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    UrlResponseListener(UrlTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResponse(Set<String> values, HttpURLConnection connection)
    {
        ApptimizeLogger.infoForced(ExperimentManager.TAG, STRINGS[4]);

        // The debug line holds the URL and the string form of the returned set; a null set would
        // throw here, before the callback runs.
        ApptimizeLogger.debugForced(ExperimentManager.TAG, STRINGS[3] + owner.request.url + STRINGS[2] + values.toString());
        owner.request.callback.onResult(owner.request.url, values);
    }

    @Override
    public void onStart()
    {
        ApptimizeLogger.errorForced(ExperimentManager.TAG, STRINGS[1]);

        // Reaching onStart counts as a failure for this URL; the error is logged first.
        owner.request.callback.onFailure(owner.request.url);
    }

    @Override
    public void onConnect(HttpURLConnection connection)
    {
        ApptimizeLogger.infoForced(ExperimentManager.TAG, STRINGS[0]);

        // The connect path also ends in onFailure, after an info log rather than an error.
        owner.request.callback.onFailure(owner.request.url);
    }

    @Override
    public void onFinish()
    {
        // The only log here that uses the non-forced info call; the callback is still called as a
        // failure.
        ApptimizeLogger.info(ExperimentManager.TAG, STRINGS[5]);
        owner.request.callback.onFailure(owner.request.url);
    }
}
