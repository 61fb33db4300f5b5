/*
 * Holds a request's HTTP method and optional body. GET is the shared instance with no body, and
 * every instance has timeout 15000.
 */
package com.apptimize;

class RequestOptions {
    static final RequestOptions GET = new RequestOptions("GET", null);

    final String method;
    final byte[] body;
    final int timeout = 15000;

    RequestOptions(String method, byte[] body) {
        this.method = method;
        this.body = body;
    }
}
