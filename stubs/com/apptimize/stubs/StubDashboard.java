/*
 * StubDashboard: a stand-in for the dashboard the SDK pairs a device with and keeps a live link to, used by the tests
 * and the example instead of the real one, which cannot be had. Plain Java (com.sun.net.httpserver) on a free loopback
 * port. It works only from what its caller gives it: it answers pairing/<app key>/<token> with 200 once the caller has
 * paired that token (404 before), keeps the device's messages posted to channel/<app key> (a JSON array each time) for
 * the caller to read back, and answers each such post with the commands the caller gave it since the last post.
 */
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StubDashboard implements HttpHandler {
    private final HttpServer server;
    private final Set<String> paired = new HashSet<String>();
    private final List<String> commands = new ArrayList<String>();
    private final List<String> messages = new ArrayList<String>();
    private final List<String> log = new ArrayList<String>();

    public StubDashboard() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL to give the SDK's server-URL option. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The developer entered this device's pairing token in the dashboard. */
    public synchronized void pair(String appKey, String token) {
        paired.add(appKey + "/" + token);
    }

    /** A command for the device, as JSON text; it goes out with the answer to the device's next post. */
    public synchronized void command(String json) {
        commands.add(json);
    }

    /** The device's messages so far: the JSON array of each post that carried any. */
    public synchronized List<String> getMessages() {
        return new ArrayList<String>(messages);
    }

    /** The requests so far, as "METHOD path". */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(log);
    }

    /** Waits until the device has posted at least count non-empty arrays; false on timeout. */
    public synchronized boolean awaitMessages(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (messages.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** Waits until the device has fetched all the commands given so far; false on timeout. */
    public synchronized boolean awaitCommandsTaken(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!commands.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        byte[] body = read(exchange.getRequestBody());
        int status = 404;
        byte[] answer = new byte[0];
        synchronized (this) {
            log.add(method + " " + exchange.getRequestURI().getPath());
            if (path.length == 2 && path[0].equals("pairing") && method.equals("GET")) {
                status = paired.contains(path[1]) ? 200 : 404;
            } else if (path.length == 2 && path[0].equals("channel") && method.equals("POST")) {
                String posted = new String(body, StandardCharsets.UTF_8).trim();
                if (!posted.equals("[]")) {
                    messages.add(posted);
                }
                answer = ("[" + String.join(",", commands) + "]").getBytes(StandardCharsets.UTF_8);
                commands.clear();
                status = 200;
            }
            notifyAll();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
