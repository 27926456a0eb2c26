// Test helper: a local HTTP server that records each request and answers with the reply the test sets.
package com.nhn.android.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalHttpServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final URI uri;
        public final byte[] body;

        Request(String method, URI uri, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        /** "METHOD uri" */
        public String methodAndUri() {
            return method + " " + uri;
        }

        /** "METHOD uri body", the body read as UTF-8 text. */
        public String methodUriAndBody() {
            return methodAndUri() + " " + new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class Reply {
        final int status;
        final byte[] body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final String contentType;
    private final Reply reply;
    private final Map<String, Reply> repliesByPath = new ConcurrentHashMap<String, Reply>();
    private final List<Request> requests = new ArrayList<Request>();

    private LocalHttpServer(int status, String contentType, String body) throws IOException {
        this.contentType = contentType;
        this.reply = new Reply(status, body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1 answering every path with the status and body (UTF-8; an empty body is
     * sent as none), and with the content type unless it is null.
     */
    public static LocalHttpServer start(int status, String contentType, String body) throws IOException {
        return new LocalHttpServer(status, contentType, body);
    }

    /** Answers the given path with its own status and body instead. */
    public void replyTo(String path, int status, String body) {
        repliesByPath.put(path, new Reply(status, body));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI(), body));
        }
        Reply answer = repliesByPath.getOrDefault(exchange.getRequestURI().getPath(), reply);
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        if (answer.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer.body);
            out.close();
        }
        exchange.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The requests received so far, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    public void stop() {
        server.stop(0);
    }
}
