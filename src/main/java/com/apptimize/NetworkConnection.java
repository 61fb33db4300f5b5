package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;

interface NetworkConnection {
    // Opens the connection, sends the request and its body, and returns it ready to read the answer.
    HttpURLConnection open() throws IOException;
}
