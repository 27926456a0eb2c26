// Test helper: a local HTTP server that records each request and answers with the reply the test sets.
package com.nhn.android.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * Sends every request of the app to a local port that nothing listens on, so that the server
     * it asks can't be reached and nothing leaves the machine; returns the selector it replaces.
     */
    public static ProxySelector proxyToClosedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        final int closedPort = socket.getLocalPort();
        socket.close();
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return saved;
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
