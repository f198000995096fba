package com.zalvovan;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** The push log server, on 127.0.0.1: keeps the rows (I_LogDes) of each gzip "body=" upload. */
public class LogServer implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<JSONArray> uploads = new LinkedBlockingQueue<>();

    public LogServer() throws IOException {
        // Port 0 lets the system pick a free port. url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                String text = body.toString(StandardCharsets.UTF_8);
                // The upload is gzip of "body=" followed by JSON. The prefix is cut off before
                // parsing.
                uploads.add(new JSONObject(text.substring("body=".length())).getJSONArray("I_LogDes"));
            } catch (Exception e) {
                // A failed decode still queues an empty array. next() then returns at once, and a
                // row count of 0 shows the failure instead of a timeout.
                uploads.add(new JSONArray());
            }
            // Every request, well-formed or not, is answered 200 with "{}".
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    /** The next upload's rows, or null when none comes within the wait. */
    public JSONArray next(long millis) throws InterruptedException {
        // poll returns null on timeout, so callers can assert that no upload came.
        return uploads.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
