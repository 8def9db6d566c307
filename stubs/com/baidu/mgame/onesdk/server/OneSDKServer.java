// Stand-in for the OneSDK server: sign-in and billing are not rebuilt here. A small HTTP server on
// a loopback port that verifies sessions, keeps orders (unpaid unless a test's own call marks one
// paid), answers order queries and keeps role reports. Every answer is {"code": int, "msg": text}.
package com.baidu.mgame.onesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OneSDKServer {
    private final HttpServer server;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicLong lastOrderNumber = new AtomicLong(System.currentTimeMillis());
    private volatile Map<String, String> role = new HashMap<>();

    public OneSDKServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = form(exchange);
            // Only presence is checked: any non-empty uid and token pass, whereas a real session
            // check would test the token itself.
            if (isEmpty(form.get("uid")) || isEmpty(form.get("token"))) {
                answer(exchange, 1001, "session not verified");
            } else {
                answer(exchange, 0, "verified uid " + form.get("uid"));
            }
        });
        server.createContext("/order", exchange -> {
            Map<String, String> form = form(exchange);
            if (isEmpty(form.get("orderNo")) || isEmpty(form.get("userId")) || !isPositive(form.get("payfee"))) {
                answer(exchange, 2001, "invalid order");
                return;
            }
            String orderNumber = String.valueOf(lastOrderNumber.incrementAndGet());
            form.put("paid", "false");
            orders.put(orderNumber, form);
            answer(exchange, 0, orderNumber);
        });
        server.createContext("/order/query", exchange -> {
            Map<String, String> order = orders.get(String.valueOf(form(exchange).get("orderNumber")));
            if (order == null) {
                answer(exchange, 3001, "unknown order");
                return;
            }
            JSONObject found = new JSONObject();
            try {
                found.put("orderNo", order.get("orderNo"));
                found.put("ext", order.get("ext"));
                found.put("paid", Boolean.parseBoolean(order.get("paid")));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            answer(exchange, 0, found.toString());
        });
        server.createContext("/role", exchange -> {
            role = form(exchange);
            answer(exchange, 0, "role saved");
        });
        server.start();
    }

    /** The base address to put in Config.serverUrl. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** For a test's own call: marks a kept order paid. */
    public void markPaid(String orderNumber) {
        orders.get(orderNumber).put("paid", "true");
    }

    public Map<String, String> order(String orderNumber) {
        return orders.get(orderNumber);
    }

    public Map<String, String> role() {
        return role;
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean isPositive(String value) {
        try {
            return Long.parseLong(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new ConcurrentHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String msg) throws IOException {
        String json;
        try {
            json = new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
