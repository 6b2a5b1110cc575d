// Stand-in for the fastaccess framework server: login validation (/login) and order records (/order).
package com.belrevex.open.fastaccess.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FrameworkServer {
    private HttpServer server;
    private Map<String, String> userIds = new HashMap<String, String>();
    private Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();

    /** Starts on 127.0.0.1 at the port, or a free one for 0. */
    public FrameworkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String sessionId = form.get("sessionId");
                String channelUid = form.get("channelUid");
                if (isEmpty(sessionId) || isEmpty(channelUid)) {
                    answer(exchange, 403, "");
                    return;
                }
                String userId;
                synchronized (userIds) {
                    userId = userIds.get(channelUid);
                    if (userId == null) {
                        userId = "u" + (userIds.size() + 1);
                        userIds.put(channelUid, userId);
                    }
                }
                answer(exchange, 200, "{\"userId\":\"" + userId + "\",\"token\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        server.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String orderId = form.get("orderId");
                int amount;
                try {
                    amount = Integer.parseInt(form.get("amount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (isEmpty(orderId) || amount <= 0) {
                    answer(exchange, 400, "");
                    return;
                }
                synchronized (orders) {
                    orders.put(orderId, form);
                }
                answer(exchange, 200, "{\"orderId\":\"" + orderId + "\"}");
            }
        });
        server.start();
    }

    /** The base URL, for BuildPackageInfo.serverUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
