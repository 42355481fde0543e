// Stand-in for the app's backend, which cannot be reached from here. A tiny HTTP server on
// localhost serving the three documents AppRepository fetches, in the BaseResponse shape
// ({"code", "data", "message"}) the response classes read. Start it at BuildConfig.BASE_URL.
package com.galtator.openapp.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalBackend {
    public static final String APP_CONFIG = "{\"code\":0,\"message\":\"ok\",\"data\":{"
            + "\"appBlackList\":[\"com.example.blocked\"],"
            + "\"contactMessage\":\"Contact: support@example.com\","
            + "\"phantomProcsArticleUrl\":\"http://127.0.0.1/articles/phantom-processes.html\","
            + "\"feedbackUrl\":\"http://127.0.0.1/feedback.html\","
            + "\"shareAppUrl\":\"http://127.0.0.1/share.html\"}}";

    public static final String ASSISTANT_INFO = "{\"code\":0,\"message\":\"ok\",\"data\":{"
            + "\"images\":[{\"imageUri\":\"http://127.0.0.1/images/assistant-1.png\","
            + "\"routeUri\":\"http://127.0.0.1/assistant-1.html\"}]}}";

    public static final String NEW_VERSION = "{\"code\":0,\"message\":\"ok\",\"data\":{"
            + "\"changelog\":\"Fixes and improvements.\","
            + "\"downloadUrl\":\"http://127.0.0.1/openapp-2.0.0.apk\","
            + "\"releaseDate\":1735689600000,"
            + "\"routeUri\":\"\","
            + "\"versionCode\":20002,"
            + "\"versionName\":\"2.0.0-alpha02\"}}";

    private final HttpServer server;

    private LocalBackend(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves the documents under the path of baseUrl (e.g. "http://127.0.0.1:18080/api/") on its
     * port; other paths answer 404.
     */
    public static LocalBackend start(String baseUrl) throws IOException {
        return start(baseUrl, NEW_VERSION);
    }

    /** Same, serving newVersion as new-version.json (a run that offers another release). */
    public static LocalBackend start(String baseUrl, String newVersion) throws IOException {
        URI uri = URI.create(baseUrl);
        String path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        Map<String, String> documents = new LinkedHashMap<>();
        documents.put(path + "app-config.json", APP_CONFIG);
        documents.put(path + "assistant-info.json", ASSISTANT_INFO);
        documents.put(path + "new-version.json", newVersion);

        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String body = documents.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "{\"code\":404,\"message\":\"not found\"}" : body)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return new LocalBackend(server);
    }

    public void stop() {
        server.stop(0);
    }
}
