// Stand-in for the merchant-pay backend that the cashier app (kaidb) calls at
// http://www.merchant-pay.example/app/<name>.action. stubs/hosts points that host name at this
// machine; this server listens on 127.0.0.1:80, the port the URL implies. Its merchants, their
// cashiers (with the channel switches) and the app version live in merchant-pay.json
// (stubs/data). Each action answers a JSON object with "message" ("ok" or "no") and "info".
// It also stands in for the image host http://www.images.example (same host and port: the banner
// files of stubs/data/images) and the update host http://update.example:9099/downloads/ (the APK
// of the version in the data, stubs/data/downloads/HCKDB-<version>.apk).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MerchantPayServer implements HttpHandler {
    private static final String SERVER = "stubs.MerchantPayServer";
    private static final Gson GSON = new Gson();

    /** Answers one action from its parameters (query string and form body together). */
    interface Action {
        JsonObject answer(Map<String, String> params);
    }

    /** The actions served, by name, e.g. "login.action". */
    private static final Map<String, Action> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("login.action", MerchantPayServer::login);
        ACTIONS.put("addMchCaLog.action", MerchantPayServer::addMchCaLog);
        ACTIONS.put("getAndroidVersion.action", MerchantPayServer::getAndroidVersion);
    }

    /** merchant-pay.json as loaded by the last start(); a test may change it before the app asks. */
    public static JsonObject data;
    /** Every request to /app/ (served or 404): its parameters plus "action" = its name. */
    public static final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    /** The entries recorded by addMchCaLog.action. */
    public static final List<Map<String, String>> mchCaLogs = new CopyOnWriteArrayList<>();

    /**
     * Starts the server once per JVM and (re)loads its data from the file, forgetting what it
     * recorded. The server is kept in a system property, so a second class loader (Robolectric's
     * sandbox) finds it and puts its own handler, with its own data, in place.
     */
    public static synchronized void start() throws IOException {
        data = GSON.fromJson(new InputStreamReader(
                MerchantPayServer.class.getResourceAsStream("/merchant-pay.json"), StandardCharsets.UTF_8), JsonObject.class);
        calls.clear();
        mchCaLogs.clear();
        serve(80, "/app/", new MerchantPayServer());
        serve(80, "/images/", exchange -> file(exchange, exchange.getRequestURI().getPath()));
        // The APK of the version in the data: /downloads/HCKDB.apk is downloads/HCKDB-<version>.apk.
        serve(9099, "/downloads/", exchange -> file(exchange, exchange.getRequestURI().getPath()
                .replace(".apk", "-" + data.getAsJsonObject("version").get("version").getAsString() + ".apk")));
    }

    /** Puts handler at path on this JVM's server on port (the first start starts it), in place of the last. */
    private static void serve(int port, String path, HttpHandler handler) throws IOException {
        String key = port == 80 ? SERVER : SERVER + ":" + port;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.start();
            System.getProperties().put(key, server);
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // not served yet
        }
        server.createContext(path, handler);
    }

    /** Answers with the file of stubs/data at name, or 404. */
    static void file(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = MerchantPayServer.class.getResourceAsStream(name); OutputStream out = exchange.getResponseBody()) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = in.readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Action action = ACTIONS.get(name);
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Map<String, String> call = new HashMap<>(params);
        call.put("action", name);
        calls.add(call);
        if (action == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = GSON.toJson(action.answer(params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static JsonObject reply(String message, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        reply.addProperty("info", info);
        return reply;
    }

    /** Copies the members of from into to; returns to. */
    static JsonObject putAll(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
        return to;
    }

    /** The merchant mchId, or null. */
    static JsonObject merchant(String mchId) {
        for (JsonElement merchant : data.getAsJsonArray("merchants")) {
            if (merchant.getAsJsonObject().get("mchId").getAsString().equals(mchId)) {
                return merchant.getAsJsonObject();
            }
        }
        return null;
    }

    /** Cashier mchCaNo of merchant mchId, or null. */
    static JsonObject cashier(String mchId, String mchCaNo) {
        JsonObject merchant = merchant(mchId);
        if (merchant != null) {
            for (JsonElement cashier : merchant.getAsJsonArray("cashiers")) {
                if (cashier.getAsJsonObject().get("mchCaNo").getAsString().equals(mchCaNo)) {
                    return cashier.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Checks merchant, cashier and password; "ok" carries mchCa, the merchant and cashier in one. */
    static JsonObject login(Map<String, String> p) {
        JsonObject cashier = cashier(p.get("mchId"), p.get("mchCaNo"));
        if (cashier == null || !cashier.get("password").getAsString().equals(p.get("password"))) {
            return reply("no", "商户号、收银员号或密码错误");
        }
        JsonObject mchCa = putAll(putAll(new JsonObject(), merchant(p.get("mchId"))), cashier);
        mchCa.remove("cashiers");
        mchCa.remove("password");
        JsonObject reply = reply("ok", "登录成功");
        reply.add("mchCa", mchCa);
        return reply;
    }

    static JsonObject addMchCaLog(Map<String, String> p) {
        mchCaLogs.add(p);
        return reply("ok", "记录成功");
    }

    /** The current app version, the channel flags and the banner paths. */
    static JsonObject getAndroidVersion(Map<String, String> p) {
        return putAll(reply("ok", ""), data.getAsJsonObject("version"));
    }
}
