/*
 * Callbacks taking an HttpURLConnection on connect, a typed response with it, plus start and
 * finish hooks.
 */
package com.apptimize;

import java.net.HttpURLConnection;

public interface ConnectionListener<T>
{
    public void onResponse(T data, HttpURLConnection connection);

    public void onConnect(HttpURLConnection connection);

    public void onStart();

    public void onFinish();
}
