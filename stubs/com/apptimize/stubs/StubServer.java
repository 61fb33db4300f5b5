/*
 * StubServer: a stand-in for the SDK's server, used by the tests and the example instead of the real one, which cannot
 * be had. Plain Java (com.sun.net.httpserver) on a free loopback port. It works only from what its caller gives it:
 * it serves the configuration it was given to GET /<app key>... with an ETag computed from the content (304 when the
 * client's If-None-Match matches), serves the files it was given (URL lists, images) the same way, keeps the events
 * posted to /<app key> for the caller to read back, and answers every request with a Date header.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final List<String> uploads = new ArrayList<String>();
    private final List<String> log = new ArrayList<String>();
    private String appKey;
    private byte[] config;
    private int failCount;
    private int failStatus;

    public StubServer() throws IOException {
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

    /** Serves this configuration to requests for the given app key. */
    public synchronized void setConfig(String appKey, String json) {
        this.appKey = appKey;
        this.config = json.getBytes(StandardCharsets.UTF_8);
    }

    /** Serves these bytes at this path (e.g. "lists/a.json" or "images/a.png"). */
    public void putFile(String path, byte[] data) {
        files.put("/" + path, data);
    }

    /** The next count requests are answered with this status and no body. */
    public synchronized void failNext(int count, int status) {
        failCount = count;
        failStatus = status;
    }

    /** The bodies of the event uploads received, oldest first. */
    public synchronized List<String> getUploads() {
        return new ArrayList<String>(uploads);
    }

    /** One "METHOD path status" line per request answered, oldest first. */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(log);
    }

    public static String etagOf(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String etagOf(String content) {
        return etagOf(content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", format.format(new Date()));
        int status;
        byte[] body = null;
        synchronized (this) {
            if (failCount > 0) {
                failCount--;
                status = failStatus;
            } else if (method.equals("POST") && appKey != null && path.equals("/" + appKey)) {
                uploads.add(new String(request, StandardCharsets.UTF_8));
                status = 200;
                body = new byte[0];
            } else if (method.equals("GET")) {
                byte[] content = config != null && path.startsWith("/" + appKey) ? config : files.get(path);
                if (content == null) {
                    status = 404;
                } else {
                    String etag = etagOf(content);
                    exchange.getResponseHeaders().set("ETag", etag);
                    if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                        status = 304;
                    } else {
                        status = 200;
                        body = content;
                    }
                }
            } else {
                status = 405;
            }
            log.add(method + " " + path + " " + status);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
