// Stand-in for the acquirer host of the card library and its membership "smart" HTTP service.
//
// Trade host: a TLS server (key store norvedex/host.p12) on 127.0.0.1 at AipGlobalParams.TRADEPORT,
// speaking the library's frames: a 2-byte big-endian length, the JSON message (GBK) and an 8-byte
// MAC. The MAC is 3DES (key norvedex.macKey, shared with the reader stand-in) over the two halves of
// the message's MD5 XORed together; the host checks it ("A0" when wrong) and MACs its reply the same
// way. Several frames may follow on one connection.
// It keeps a journal (one JSON object per message it answered, with "state") of the trades it did:
//   901 sale: approved "00" (new retriRefNum, host date/time, merchant/terminal, bank, expiry, and
//       for IC cards the issuer authentication data in EMVData) when the card is known
//       (norvedex/acquirer.json), the PIN block holds its PIN and the amount is within its balance;
//       else "14", "55" or "51" with their description;
//   920 contactless offline record upload: recorded as an approved offline sale, "00";
//   907 IC TC/script upload: the TC is stored on the sale with trace old_trace, "00" ("25" if none).
//   929 taxi payment: as a sale.
//   902 void (the sale with trace old_trace) and 903 refund (the sale with retriRefNum oldRetriRefNum,
//       at most its amount): once per approved sale, the amount goes back to the card; "25" when no
//       such sale, "12" when it was already voided, refunded or reversed, "13" over the sale's amount.
//   904 reversal of the trade with trace old_trace and type old_trans_type: its effect on the card
//       and on the sale it voided or refunded is undone, "00"; "25" when there is no such trade.
//   932 card-info query: the holder name of a known card, else "14".
//   927 order card payment: as 901, with the host's trace in posp_trace;
//   926 order message (UTF-8): recorded as state "order" when its sign_code is the MD5 of json_data
//       as the terminal signs it, else "99".
//   Other types: "40" (not supported).
// Smart service: HTTP on 127.0.0.1 at the port of AipGlobalParams.SMART_SERVER, path /smart/:
//   smartPosition.service (POST parms=<JSON>): an empty body for a position report that names its
//   transtype, an error for any other.
//   the account services and the advice path of AipGlobalParams.SENDIDEAURL: SmartService.
// Firmware files: the same HTTP server, path /firmware/<name>, serves stubs/data/norvedex/firmware/<name>.
package norvedex;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.landicorp.mpos.allinpay.reader.AIPReader;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.utils.ByteUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AcquirerHost {

    private static final String TAG = "AcquirerHost";
    private static final String STARTED = "norvedex.host.started";
    private static final Charset GBK = Charset.forName("GBK");
    private static final List<String> UTF8_FIELDS = Arrays.asList("merchant_name", "holder_name");
    private static final List<String> GBK_FIELDS = Arrays.asList("trans_name", "bank_name", "return_describe");

    private static final List<JSONObject> journal = new ArrayList<JSONObject>();
    private static JSONObject data;
    private static long refSeq;

    private AcquirerHost() {
    }

    /** Starts both servers once per JVM; a second class loader finds them running. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        data = JSON.parseObject(new String(resource("acquirer.json"), StandardCharsets.UTF_8));
        try {
            startTradeHost();
            startSmartService();
        } catch (BindException e) {
            Log.w(TAG, "already running", e);
        }
        System.setProperty(STARTED, "true");
    }

    /** A copy of the journal, oldest first. */
    public static List<JSONObject> journal() {
        synchronized (journal) {
            return new ArrayList<JSONObject>(journal);
        }
    }

    static byte[] resource(String name) throws IOException {
        return readAll(AcquirerHost.class.getResourceAsStream("/norvedex/" + name));
    }

    private static void startTradeHost() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(AcquirerHost.class.getResourceAsStream("/norvedex/host.p12"), "acquirer".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "acquirer".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        final ServerSocket server = context.getServerSocketFactory().createServerSocket(AipGlobalParams.TRADEPORT, 50,
                InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        Log.e(TAG, "accept", e);
                        return;
                    }
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                byte[] message = Arrays.copyOf(body, body.length - 8);
                boolean macOk = Arrays.equals(mac(message), Arrays.copyOfRange(body, body.length - 8, body.length));
                JSONObject request = JSON.parseObject(new String(message, GBK));
                if (request.getIntValue("trans_type") == AipGlobalParams.HOSPITAL) {
                    // Order messages come in UTF-8; their field order is kept for the sign_code check.
                    request = JSON.parseObject(new String(message, StandardCharsets.UTF_8), Feature.OrderedField);
                }
                byte[] reply = encode(answer(request, macOk));
                out.writeShort(reply.length + 8);
                out.write(reply);
                out.write(mac(reply));
                out.flush();
            }
        } catch (EOFException e) {
            // the terminal closed the connection
        } catch (Exception e) {
            Log.e(TAG, "serve", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] mac(byte[] message) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(message);
        byte[] folded = new byte[8];
        for (int i = 0; i < 8; i++) {
            folded[i] = (byte) (md5[i] ^ md5[i + 8]);
        }
        return AIPReader.mac(folded);
    }

    /** Names go back as the terminal decodes them: merchant and holder names UTF-8, other texts GBK. */
    private static byte[] encode(JSONObject reply) {
        JSONObject wire = (JSONObject) reply.clone();
        for (String key : reply.keySet()) {
            Object value = reply.get(key);
            if (value instanceof String && (UTF8_FIELDS.contains(key) || GBK_FIELDS.contains(key))) {
                byte[] bytes = ((String) value).getBytes(UTF8_FIELDS.contains(key) ? StandardCharsets.UTF_8 : GBK);
                wire.put(key, new String(bytes, StandardCharsets.ISO_8859_1));
            }
        }
        return wire.toJSONString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static synchronized JSONObject answer(JSONObject request, boolean macOk) throws Exception {
        JSONObject reply = new JSONObject(request);
        Date now = new Date();
        reply.put("host_date", new SimpleDateFormat("yyyyMMdd").format(now));
        reply.put("host_time", new SimpleDateFormat("HHmmss").format(now));
        reply.put("merchant_id", data.getString("merchant_id"));
        reply.put("merchant_name", data.getString("merchant_name"));
        reply.put("terminal_id", data.getString("terminal_id"));
        reply.put("acq_bank_id", data.getString("acq_bank_id"));
        if (!macOk) {
            return refuse(reply, "A0", "校验错");
        }
        switch (request.getIntValue("trans_type")) {
            case AipGlobalParams.CONSUME:
                reply.put("trans_name", "消费");
                return sale(request, reply);
            case AipGlobalParams.EMV_OFFLINE_UPLOAD:
                reply.put("trans_name", "非接交易");
                reply.put("retriRefNum", nextRef(reply));
                return approve(reply, "offline");
            case AipGlobalParams.EMV_TCUPLOAD:
                JSONObject sale = find(AipGlobalParams.CONSUME, request.getIntValue("old_trace"));
                if (sale == null) {
                    return refuse(reply, "25", "原交易不存在");
                }
                sale.put("EMVTC", request.getString("EMVTC"));
                return approve(reply, "tc");
            case AipGlobalParams.TAXI_PAY:
                reply.put("trans_name", "出租车消费");
                return sale(request, reply);
            case AipGlobalParams.VOID:
                reply.put("trans_name", "消费撤销");
                return cancel(request, reply, original("trace", request.getString("old_trace")), "voided");
            case AipGlobalParams.REVOKE:
                reply.put("trans_name", "退货");
                return cancel(request, reply, original("retriRefNum", request.getString("oldRetriRefNum")), "refunded");
            case AipGlobalParams.AUTOVOID:
                reply.put("trans_name", "冲正");
                return reverse(request, reply);
            case AipGlobalParams.SEARCHCARD:
                reply.put("trans_name", "卡信息查询");
                JSONObject known = card(request.getString("pan"));
                if (known == null) {
                    return refuse(reply, "14", "无效卡号");
                }
                reply.put("holder_name", known.getString("holder_name"));
                reply.put("bank_name", known.getString("bank_name"));
                return approve(reply, "answered");
            case AipGlobalParams.HOSPITAL_CONSUME:
                reply.put("trans_name", "订单支付");
                reply.put("posp_trace", String.format("%06d", refSeq + 1));
                return sale(request, reply);
            case AipGlobalParams.HOSPITAL:
                reply.put("trans_name", "订单信息");
                return order(request.getJSONObject("mall_order_json"), reply);
            default:
                return refuse(reply, "40", "不支持的交易");
        }
    }

    private static JSONObject sale(JSONObject request, JSONObject reply) throws Exception {
        JSONObject card = card(request.getString("pan"));
        if (card == null) {
            return refuse(reply, "14", "无效卡号");
        }
        String pinBlock = ByteUtils.byte2hex(AIPReader.pinBlock(card.getString("pin"), card.getString("pan")));
        if (!pinBlock.equals(request.getString("passwd"))) {
            return refuse(reply, "55", "密码错");
        }
        long amount = Long.parseLong(request.getString("amount"));
        long balance = Long.parseLong(card.getString("balance"));
        if (amount > balance) {
            return refuse(reply, "51", "余额不足");
        }
        card.put("balance", String.format("%012d", balance - amount));
        String track2 = request.getString("track2");
        reply.put("expire_date", track2 != null && track2.indexOf('=') > 0
                ? track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5) : card.getString("expire_date"));
        reply.put("bank_id", card.getString("bank_id"));
        reply.put("bank_name", card.getString("bank_name"));
        reply.put("retriRefNum", nextRef(reply));
        issuerData(request, reply);
        return approve(reply, "approved");
    }

    private static void issuerData(JSONObject request, JSONObject reply) throws Exception {
        String emvData = request.getString("EMVData");
        if (emvData != null && !emvData.isEmpty()) {
            // Issuer authentication data (tag 91): ARPC over the request cryptogram, and "00".
            reply.put("EMVData", "910A" + ByteUtils.byte2hex(Arrays.copyOf(mac(emvData.getBytes()), 8)) + "3030");
        }
    }

    /** Void or refund: the card gets the amount (void: the whole sale) back and the sale is marked. */
    private static JSONObject cancel(JSONObject request, JSONObject reply, JSONObject sale, String state)
            throws Exception {
        if (sale == null) {
            return refuse(reply, "25", "原交易不存在");
        }
        if (!"approved".equals(sale.getString("state"))) {
            return refuse(reply, "12", "原交易已撤销或退货");
        }
        long amount = sale.getLongValue("amount");
        if (AipGlobalParams.REVOKE == request.getIntValue("trans_type")) {
            if (request.getLongValue("amount") > amount) {
                return refuse(reply, "13", "退货金额超过原交易金额");
            }
            amount = request.getLongValue("amount");
        }
        credit(sale.getString("pan"), amount);
        sale.put("state", state);
        for (String key : Arrays.asList("pan", "bank_id", "bank_name", "expire_date")) {
            reply.put(key, sale.getString(key));
        }
        reply.put("amount", String.format("%012d", amount));
        reply.put("old_trans_type", sale.getIntValue("trans_type"));
        reply.put("retriRefNum", nextRef(reply));
        issuerData(request, reply);
        return approve(reply, "approved");
    }

    /** Reversal: a sale's amount goes back to the card; a void or refund is taken again from it. */
    private static JSONObject reverse(JSONObject request, JSONObject reply) {
        JSONObject trade = find(request.getIntValue("old_trans_type"), request.getIntValue("old_trace"));
        if (trade == null || !"approved".equals(trade.getString("state"))) {
            return refuse(reply, "25", "原交易不存在");
        }
        long amount = trade.getLongValue("amount");
        if (trade.getIntValue("trans_type") == AipGlobalParams.VOID || trade.getIntValue("trans_type") == AipGlobalParams.REVOKE) {
            original("retriRefNum", trade.getString("oldRetriRefNum")).put("state", "approved");
            amount = -amount;
        }
        credit(trade.getString("pan"), amount);
        trade.put("state", "reversed");
        reply.put("amount", trade.getString("amount"));
        return approve(reply, "approved");
    }

    private static void credit(String pan, long amount) {
        JSONObject card = card(pan);
        card.put("balance", String.format("%012d", card.getLongValue("balance") + amount));
    }

    /** An order is recorded when sign_code is the MD5 of json_data's text as the terminal spaces it. */
    private static JSONObject order(JSONObject mall, JSONObject reply) throws Exception {
        String signed = new org.json.JSONObject(mall.getJSONObject("json_data").toJSONString()).toString()
                .replace("{", "{ ").replace(":", ": ").replace(",", ", ").replace("}", " }");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        if (!ByteUtils.byte2hex(md5).equalsIgnoreCase(mall.getString("sign_code"))) {
            return refuse(reply, "99", "签名错");
        }
        return approve(reply, "order");
    }

    private static JSONObject approve(JSONObject reply, String state) {
        reply.put("return_code", "00");
        reply.put("return_describe", "交易成功");
        return record(reply, state);
    }

    private static JSONObject refuse(JSONObject reply, String code, String describe) {
        reply.put("return_code", code);
        reply.put("return_describe", describe);
        return record(reply, "refused");
    }

    private static JSONObject record(JSONObject reply, String state) {
        JSONObject entry = new JSONObject(reply);
        entry.put("state", state);
        synchronized (journal) {
            journal.add(entry);
        }
        return reply;
    }

    private static JSONObject find(int transType, int trace) {
        synchronized (journal) {
            for (JSONObject entry : journal) {
                if (entry.getIntValue("trans_type") == transType && entry.getIntValue("trace") == trace
                        && !"refused".equals(entry.getString("state"))) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The sale or taxi payment (not refused) whose field key has the value. */
    private static JSONObject original(String key, String value) {
        synchronized (journal) {
            for (JSONObject entry : journal) {
                int type = entry.getIntValue("trans_type");
                if ((type == AipGlobalParams.CONSUME || type == AipGlobalParams.TAXI_PAY) && value != null
                        && value.equals(entry.getString(key)) && !"refused".equals(entry.getString("state"))) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static JSONObject card(String pan) {
        JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.size(); i++) {
            if (cards.getJSONObject(i).getString("pan").equals(pan)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private static String nextRef(JSONObject reply) {
        return reply.getString("host_time") + String.format("%06d", ++refSeq);
    }

    private static void startSmartService() throws IOException {
        int port = URI.create(AipGlobalParams.SMART_SERVER).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 50);
        server.createContext("/smart/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String service = path.substring(path.lastIndexOf('/') + 1);
                byte[] reply;
                int status = 200;
                if ("smartPosition.service".equals(service)) {
                    reply = position(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                } else if ((reply = SmartService.answer(service, exchange.getRequestURI().getRawQuery())) == null) {
                    status = 404;
                    reply = new byte[0];
                }
                exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.createContext("/firmware/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                InputStream file = AcquirerHost.class.getResourceAsStream("/norvedex" + path);
                byte[] reply = file == null ? new byte[0] : readAll(file);
                exchange.sendResponseHeaders(file == null ? 404 : 200, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.createContext(URI.create(AipGlobalParams.SENDIDEAURL).getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = SmartService.advice(exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
    }

    private static byte[] position(String form) throws IOException {
        JSONObject report = form.startsWith("parms=")
                ? JSON.parseObject(URLDecoder.decode(form.substring(6), "UTF-8")) : null;
        if (report == null || report.getString("transtype") == null) {
            return "{\"code\":\"01\",\"msg\":\"参数错误\"}".getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
