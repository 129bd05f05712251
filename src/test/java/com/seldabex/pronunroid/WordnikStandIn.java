/*
 * Launches the Node server lazily on the first call and caches its base address; synchronized so
 * concurrent tests start only one process.
 */
package com.seldabex.pronunroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/wordnik/server.js once per test run and points the app at it through wordnik.url.
 */
final class WordnikStandIn {
    private static String url;

    static synchronized void use() throws IOException {
        if (url == null) {
            // Merging stderr into stdout means the first line read below may come from either
            // stream.
            Process server = new ProcessBuilder("node", "stubs/wordnik/server.js", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Blocks until the server prints its first line, which is taken as the port number.
            String port = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
            url = "http://localhost:" + port + "/v4";
        }
        // Set on every call, not only the first.
        System.setProperty("wordnik.url", url);
    }
}
