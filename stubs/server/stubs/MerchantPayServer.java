// Stand-in for the merchant-pay backend that the cashier app (kaidb) calls at
// http://www.merchant-pay.example/app/<name>.action. stubs/hosts points that host name at this
// machine; this server listens on 127.0.0.1:80, the port the URL implies. Its merchants, their
// cashiers (with the channel switches) and the app version live in merchant-pay.json
// (stubs/data). Each action answers a JSON object with "message" ("ok" or "no") and "info".
// WeChat QR orders, their refunds, the funds flows it is told of, changed passwords and the member
// card balances that payments and recharges change are kept in memory until the next start.
// It also stands in for the image host http://www.images.example (same host and port: the banner
// files of stubs/data/images) and the update host http://update.example:9099/downloads/ (the APK
// of the version in the data, stubs/data/downloads/HCKDB-<version>.apk).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MerchantPayServer implements HttpHandler {
    private static final String SERVER = "stubs.MerchantPayServer";
    private static final Gson GSON = new Gson();
    /** The action behind each code_url: requesting it is the customer paying by scanning. */
    private static final String SCAN = "scanPay.action";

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
        ACTIONS.put("weiXinPay.action", MerchantPayServer::weiXinPay);
        ACTIONS.put(SCAN, MerchantPayServer::scanPay);
        ACTIONS.put("queryResult.action", MerchantPayServer::queryResult);
        ACTIONS.put("addFundsFlow.action", MerchantPayServer::addFundsFlow);
        ACTIONS.put("closeOrder.action", MerchantPayServer::closeOrder);
        ACTIONS.put("vipUserInfo.action", MerchantPayServer::vipUserInfo);
        ACTIONS.put("vipPay.action", MerchantPayServer::vipPay);
        ACTIONS.put("vipRecharge.action", MerchantPayServer::vipRecharge);
        ACTIONS.put("orderForm.action", MerchantPayServer::orderForm);
        ACTIONS.put("revocationPay.action", MerchantPayServer::revocationPay);
        ACTIONS.put("updatePassword.action", MerchantPayServer::updatePassword);
    }

    /** merchant-pay.json as loaded by the last start(); a test may change it before the app asks. */
    public static JsonObject data;
    /** Every request to /app/ (served or 404): its parameters plus "action" = its name. */
    public static final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    /** The entries recorded by addMchCaLog.action. */
    public static final List<Map<String, String>> mchCaLogs = new CopyOnWriteArrayList<>();
    /** The WeChat QR orders made by weiXinPay.action, by mchOrderNo. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The funds flows recorded by addFundsFlow.action, fields as sent. */
    public static final List<Map<String, String>> fundsFlows = new CopyOnWriteArrayList<>();
    /** The member card balances changed since the start, by cardNo; see balance(). */
    private static final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    private static final AtomicLong transactions = new AtomicLong();

    /** A WeChat QR order: the merchant's weiXinMchId, the amount, and paid (transactionId set) or closed; refunded after paid. */
    public static class Order {
        public final String weiXinMchId;
        public final BigDecimal payMoney;
        public volatile String transactionId;
        public volatile boolean closed;
        public volatile boolean refunded;

        Order(String weiXinMchId, BigDecimal payMoney) {
            this.weiXinMchId = weiXinMchId;
            this.payMoney = payMoney;
        }

        public boolean paid() {
            return transactionId != null;
        }
    }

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
        orders.clear();
        fundsFlows.clear();
        balances.clear();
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

    /** Stops the server, so that requests fail, until the next start(). */
    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(SERVER);
        if (server != null) {
            server.stop(0);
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

    /** The merchant whose WeChat merchant id is weiXinMchId, or null. */
    static JsonObject weiXinMerchant(String weiXinMchId) {
        for (JsonElement merchant : data.getAsJsonArray("merchants")) {
            JsonElement id = merchant.getAsJsonObject().get("weiXinMchId");
            if (id != null && !id.getAsString().isEmpty() && id.getAsString().equals(weiXinMchId)) {
                return merchant.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Creates the unpaid order and answers its code_url. A merchant without a (known) WeChat
     * merchant id gets no code_url: WeChat refuses the order.
     */
    static JsonObject weiXinPay(Map<String, String> p) {
        JsonObject reply = reply("ok", "");
        if (weiXinMerchant(p.get("weiXinMchId")) == null) {
            return reply;
        }
        String no = p.get("mchOrderNo");
        orders.put(no, new Order(p.get("weiXinMchId"), new BigDecimal(p.get("payMoney"))));
        reply.addProperty("code_url", "http://www.merchant-pay.example/app/" + SCAN + "?mchOrderNo=" + no);
        return reply;
    }

    /** The customer's phone requesting a code_url: pays the open order, fixing its transaction id. */
    static JsonObject scanPay(Map<String, String> p) {
        Order order = orders.get(String.valueOf(p.get("mchOrderNo")));
        synchronized (MerchantPayServer.class) {
            if (order == null || order.closed || order.paid()) {
                return reply("no", order == null ? "订单不存在" : order.closed ? "订单已关闭" : "订单已支付");
            }
            order.transactionId = String.format("4200%024d", transactions.incrementAndGet());
        }
        return reply("ok", "支付成功");
    }

    /** The merchant's order mchOrderNo, or null. */
    static Order order(Map<String, String> p) {
        Order order = orders.get(String.valueOf(p.get("mchOrderNo")));
        return order != null && order.weiXinMchId.equals(p.get("weiXinMchId")) ? order : null;
    }

    /** "ok" with transaction_id once the order is paid, else "no". */
    static JsonObject queryResult(Map<String, String> p) {
        Order order = order(p);
        if (order == null || !order.paid()) {
            return reply("no", order == null ? "订单不存在" : order.closed ? "订单已关闭" : "未支付");
        }
        JsonObject reply = reply("ok", "支付成功");
        reply.addProperty("transaction_id", order.transactionId);
        return reply;
    }

    static JsonObject addFundsFlow(Map<String, String> p) {
        fundsFlows.add(p);
        return reply("ok", "记录成功");
    }

    /** Closes an unpaid order (again "ok" if closed already); a paid or unknown one is refused. */
    static JsonObject closeOrder(Map<String, String> p) {
        Order order = order(p);
        synchronized (MerchantPayServer.class) {
            if (order == null || order.paid()) {
                return reply("no", order == null ? "订单不存在" : "订单已支付，不能关闭");
            }
            order.closed = true;
        }
        return reply("ok", "订单已关闭");
    }

    /** The member card cardNo of the data file, or null. */
    static JsonObject card(String cardNo) {
        for (JsonElement card : data.getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("cardNo").getAsString().equals(cardNo)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** The balance of card cardNo now: the data file's leftTotal less payments, plus recharges. */
    public static BigDecimal balance(String cardNo) {
        return balances.computeIfAbsent(cardNo, no -> card(no).get("leftTotal").getAsBigDecimal());
    }

    /** True if cardNo is a member card and password its password. */
    static boolean cardPassword(Map<String, String> p) {
        JsonObject card = card(p.get("cardNo"));
        return card != null && card.get("password").getAsString().equals(p.get("password"));
    }

    /** Checks card number and password. */
    static JsonObject vipUserInfo(Map<String, String> p) {
        return cardPassword(p) ? reply("ok", "") : reply("no", "卡号或密码错误");
    }

    /** Takes payMoney off the card's balance and answers the balance left; a short balance is refused. */
    static JsonObject vipPay(Map<String, String> p) {
        if (!cardPassword(p)) {
            return reply("no", "卡号或密码错误");
        }
        synchronized (MerchantPayServer.class) {
            BigDecimal left = balance(p.get("cardNo")).subtract(new BigDecimal(p.get("payMoney")));
            if (left.signum() < 0) {
                return reply("no", "余额不足");
            }
            balances.put(p.get("cardNo"), left);
            JsonObject reply = reply("ok", "支付成功");
            reply.addProperty("leftTotal", left.toPlainString());
            return reply;
        }
    }

    /** Adds leftTotal, the amount the customer paid, to the card's balance. */
    static JsonObject vipRecharge(Map<String, String> p) {
        if (card(p.get("cardNo")) == null) {
            return reply("no", "会员卡不存在");
        }
        synchronized (MerchantPayServer.class) {
            balances.put(p.get("cardNo"), balance(p.get("cardNo")).add(new BigDecimal(p.get("leftTotal"))));
        }
        return reply("ok", "充值成功");
    }

    /** The merchant's funds flows whose order is not refunded, newest first. */
    static JsonObject orderForm(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (int i = fundsFlows.size() - 1; i >= 0; i--) {
            Map<String, String> flow = fundsFlows.get(i);
            Order order = orders.get(String.valueOf(flow.get("mchOrderNo")));
            if (p.get("mchId").equals(flow.get("mchId")) && (order == null || !order.refunded)) {
                JsonObject entry = new JsonObject();
                for (String field : new String[]{"payType", "thirdOrderNo", "payMoney", "mchOrderNo", "opDateTime"}) {
                    entry.addProperty(field, flow.get(field));
                }
                list.add(entry);
            }
        }
        JsonObject reply = reply("ok", "查询成功");
        reply.add("fundsFlowMap", list);
        return reply;
    }

    /** Refunds the merchant's paid order with that transaction id in full, once. */
    static JsonObject revocationPay(Map<String, String> p) {
        Order order = order(p);
        synchronized (MerchantPayServer.class) {
            if (order == null || !order.paid() || !order.transactionId.equals(p.get("transactionId"))) {
                return reply("no", "订单不存在或未支付");
            }
            if (order.refunded) {
                return reply("no", "订单已撤销");
            }
            order.refunded = true;
        }
        return reply("ok", "撤销成功");
    }

    /** Gives the cashier passwordNew (until the next start) when passwordOld is the current one. */
    static JsonObject updatePassword(Map<String, String> p) {
        JsonObject cashier = cashier(p.get("mchId"), p.get("mchCaNo"));
        if (cashier == null || !cashier.get("password").getAsString().equals(p.get("passwordOld"))) {
            return reply("no", "原密码错误");
        }
        cashier.addProperty("password", p.get("passwordNew"));
        return reply("ok", "修改密码成功");
    }
}
