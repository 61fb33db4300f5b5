package com.apptimize;

import java.util.HashSet;

/**
 * The set of keys the configuration poller knows.
 */
class KnownKeySet extends HashSet<String> {
}
