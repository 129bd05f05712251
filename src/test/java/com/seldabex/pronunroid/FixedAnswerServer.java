/*
 * Runs a local HTTP server on a free loopback port. It answers every request with one fixed status
 * and body, and records each raw request path. Creating it sets wordnik.url to the server, so
 * PronunroidData sends its requests there.
 */
package com.seldabex.pronunroid;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on this machine that gives every request the same answer and keeps the paths asked.
 */
final class FixedAnswerServer implements AutoCloseable {
    /**
     * Written on the server's thread and read by the test's thread, so a concurrent list is used.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    FixedAnswerServer(int status, String body) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The raw path leaves out the query, so the API key never appears in paths.
            paths.add(exchange.getRequestURI().getRawPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The /v4 prefix keeps the recorded paths in the same shape as the real API's paths.
        System.setProperty("wordnik.url", "http://localhost:" + server.getAddress().getPort() + "/v4");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
