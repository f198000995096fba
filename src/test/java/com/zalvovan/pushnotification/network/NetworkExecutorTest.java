package com.zalvovan.pushnotification.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The request bodies that NetworkExecutor sends, as a server on 127.0.0.1 receives them. */
public class NetworkExecutorTest {
    @Test
    public void stringAndKeyValueBodiesReachTheServerAsGiven() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the actual port is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The listener ignores outcomes; the test checks only what the server received.
        NetworkExecutor.NetworkListener listener = new NetworkExecutor.NetworkListener() {
            @Override
            public void onError(String errorMessage, NetworkError error) {
            }

            @Override
            public void onSuccess(Object response, NetworkExecutor.ResponseType type) {
            }
        };
        try {
            new NetworkExecutor().executeString(url, null, "{\"a\":1}", NetworkExecutor.Method.POST, listener);
            // poll waits up to 10 seconds; null here means no body arrived.
            assertEquals("{\"a\":1}", bodies.poll(10, TimeUnit.SECONDS));

            new NetworkExecutor().executeKeyValue(url, null, Collections.<String, Object>singletonMap("q", "a&b=c d"), NetworkExecutor.Method.POST, listener);
            // Form encoding turns & into %26, = into %3D and the space into +.
            assertEquals("q=a%26b%3Dc+d", bodies.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
