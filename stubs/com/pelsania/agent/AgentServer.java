// Stand-in for the game's auth agent server (miAuth.php and verifySession.php): a small HTTP
// server on loopback with in-memory tokens. It serves one Xiaomi account and checks sessions with
// the game-center stand-in. Point OpenSDK at it with -Dopensdk.server=<url()>.
package com.pelsania.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AgentServer {
    private final String userId;
    private final String nickname;
    private final HttpServer server;
    /** access_token -> mac_key */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** Real-name state by user; users not listed are verified adults. */
    private final Map<String, Integer> adult = new ConcurrentHashMap<>();

    public AgentServer(String userId, String nickname) throws IOException {
        this.userId = userId;
        this.nickname = nickname;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/agent/xiaomi/miAuth.php", exchange -> serve(exchange, this::miAuth));
        server.createContext("/agent/xiaomi/verifySession.php", exchange -> serve(exchange, this::verifySession));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A test's own call: the real-name state the agent reports for a user (409: not verified). */
    public void setAdult(String user, int value) {
        adult.put(user, value);
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject miAuth(Map<String, String> form) throws Exception {
        String method = form.getOrDefault("method", "");
        String appId = form.getOrDefault("appId", "");
        switch (method) {
            case "getToken": {
                String code = form.getOrDefault("code", "");
                if (!code.startsWith(appId + "-") || !usedCodes.add(code)) {
                    return error("invalid code");
                }
                return issueTokens();
            }
            case "refreshToken":
                if (!refreshTokens.remove(form.getOrDefault("refresh_token", ""))) {
                    return error("invalid refresh_token");
                }
                return issueTokens();
            case "getUserInfo": {
                String macKey = accessTokens.get(form.getOrDefault("access_token", ""));
                if (macKey == null || !macKey.equals(form.get("mac_key"))) {
                    return error("invalid access_token");
                }
                return new JSONObject().put("userId", userId).put("miliaoNick", nickname)
                        .put("miliaoIcon", "https://agent.example/icon/" + userId + ".png");
            }
            default:
                return error("unknown method " + method);
        }
    }

    private JSONObject verifySession(Map<String, String> form) throws Exception {
        String user = form.get("userId");
        if (form.getOrDefault("appId", "").isEmpty() || !MiCommplatform.checkSession(user, form.get("session"))) {
            return new JSONObject().put("errcode", 401).put("errMsg", "session not valid");
        }
        return new JSONObject().put("errcode", 200).put("adult", adult.getOrDefault(user, 1));
    }

    private JSONObject issueTokens() throws Exception {
        String accessToken = UUID.randomUUID().toString();
        String macKey = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, macKey);
        refreshTokens.add(refreshToken);
        return new JSONObject().put("access_token", accessToken).put("mac_key", macKey)
                .put("refresh_token", refreshToken);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", message);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private interface Route {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private static void serve(HttpExchange exchange, Route route) throws IOException {
        byte[] bytes;
        try {
            bytes = route.answer(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
