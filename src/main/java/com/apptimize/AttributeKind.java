package com.apptimize;

/** Whether an attribute's values are fetched now or taken from the cache. */
enum AttributeKind {
    FETCH, CACHE
}
