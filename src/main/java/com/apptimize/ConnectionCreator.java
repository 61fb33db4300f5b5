/*
 * Opens a NetworkConnection for a URI, given request options and name–value header pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

interface ConnectionCreator {
    NetworkConnection createConnection(URI uri, RequestOptions options, List<Pair<String, String>> headers);
}
