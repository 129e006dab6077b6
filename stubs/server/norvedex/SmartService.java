// Stand-in for the membership "smart" service's account side (served by AcquirerHost under /smart/)
// and for the advice service (the path of AipGlobalParams.SENDIDEAURL, on the same server).
// Users come from norvedex/smart.json, the merchant from norvedex/acquirer.json, the trades from the
// acquirer host's journal (the approved sales, voids and refunds whose member_no is the user).
// A request is GET ?parms=<JSON> naming appver, username, devicecd, password and sign; the password
// and the sign ("10000|appver|devicecd|username") come RSA-encrypted with the public key of the app
// certificate (norvedex/app.cer) and are decrypted with its private key (app.p12, password
// membership), which the service holds. What does not match gets
// {"failMesg": ...}; else:
//   smartLogin.service         the user's merchant and terminal
//   smartGetRiskMStat.service  the same and the merchant's quota string
//   smartCgPwd.service         sets newpassword (encrypted like the password)
//   smartVerifyManger.service  refuses a user who is not a manager
//   smartQuery.service         the user's trades (rows), their count and totals (model)
//   lastQuery.service          the user's last trade (details), or nothing
// Advice (query PAdvice and the caller's own parameters): records it, {"success":true}; refused when
// empty.
package norvedex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvedex.core.model.AipGlobalParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public final class SmartService {

    private static final List<String> SERVICES = Arrays.asList("smartLogin.service", "smartGetRiskMStat.service",
            "smartCgPwd.service", "smartVerifyManger.service", "smartQuery.service", "lastQuery.service");
    private static final List<String> TOTALS = Arrays.asList("xf", "cx", "th");
    private static final List<Map<String, String>> advices = new ArrayList<Map<String, String>>();
    private static JSONObject data;
    private static JSONObject acquirer;
    private static PrivateKey key;

    private SmartService() {
    }

    /** The advices received, oldest first. */
    public static List<Map<String, String>> advices() {
        synchronized (advices) {
            return new ArrayList<Map<String, String>>(advices);
        }
    }

    /** The reply to a /smart/ service, or null when there is no such service. */
    static synchronized byte[] answer(String service, String query) throws IOException {
        if (!SERVICES.contains(service)) {
            return null;
        }
        load();
        JSONObject request = JSON.parseObject(query(query).get("parms"));
        JSONObject user = request == null ? null : data.getJSONObject("users").getJSONObject(request.getString("username"));
        JSONObject reply = new JSONObject();
        if (user == null || !user.getString("password").equals(decrypt(request.getString("password")))) {
            reply.put("failMesg", "用户名或密码错误");
        } else if (!("10000|" + request.getString("appver") + "|" + request.getString("devicecd") + "|"
                + request.getString("username")).equals(decrypt(request.getString("sign")))) {
            reply.put("failMesg", "签名错误");
        } else if ("smartCgPwd.service".equals(service)) {
            String password = decrypt(request.getString("newpassword"));
            if (password == null || password.isEmpty()) {
                reply.put("failMesg", "新密码无效");
            } else {
                user.put("password", password);
            }
        } else if ("smartVerifyManger.service".equals(service)) {
            if (!user.getBooleanValue("manager")) {
                reply.put("failMesg", "非主管用户");
            }
        } else if ("smartQuery.service".equals(service) || "lastQuery.service".equals(service)) {
            trades(request.getString("username"), reply, "lastQuery.service".equals(service));
        } else {
            reply.put("mchtCd", acquirer.getString("merchant_id"));
            reply.put("mchtName", acquirer.getString("merchant_name"));
            reply.put("termCd", acquirer.getString("terminal_id"));
            if ("smartGetRiskMStat.service".equals(service)) {
                reply.put("quato", data.getString("quato"));
            }
        }
        return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The reply to an advice. */
    static byte[] advice(String query) {
        Map<String, String> advice = query(query);
        String text = advice.get("PAdvice");
        if (text == null || text.trim().isEmpty()) {
            return "{\"failMesg\":\"留言内容为空\"}".getBytes(StandardCharsets.UTF_8);
        }
        synchronized (advices) {
            advices.add(advice);
        }
        return "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
    }

    private static void trades(String username, JSONObject reply, boolean lastOnly) {
        JSONArray rows = new JSONArray();
        JSONObject model = new JSONObject();
        for (String total : TOTALS) {
            model.put(total + "count", 0);
            model.put(total + "amount", BigDecimal.ZERO);
        }
        for (JSONObject trade : AcquirerHost.journal()) {
            int total = trade.getIntValue("trans_type") - AipGlobalParams.CONSUME;
            if (total < 0 || total >= TOTALS.size() || !"00".equals(trade.getString("return_code"))
                    || !username.equals(trade.getString("member_no"))) {
                continue;
            }
            JSONObject row = row(trade);
            rows.add(row);
            String name = TOTALS.get(total);
            model.put(name + "count", model.getIntValue(name + "count") + 1);
            model.put(name + "amount", model.getBigDecimal(name + "amount").add(new BigDecimal(row.getString("amount"))));
        }
        if (!lastOnly) {
            reply.put("count", rows.size());
            reply.put("rows", rows);
            reply.put("model", model);
        } else if (!rows.isEmpty()) {
            reply.put("details", rows.get(rows.size() - 1));
        }
    }

    /** A journal entry as the service lists a trade; the reference number goes as sysTraceNum. */
    private static JSONObject row(JSONObject trade) {
        String date = trade.getString("host_date");
        String time = trade.getString("host_time");
        JSONObject row = new JSONObject();
        row.put("transDate", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
        row.put("transTime", time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4));
        row.put("transType", trade.getString("trans_name"));
        row.put("pan", trade.getString("pan"));
        row.put("amount", new BigDecimal(trade.getString("amount")).movePointLeft(2).setScale(2).toPlainString());
        row.put("sysTraceNum", trade.getString("retriRefNum"));
        row.put("transNo", String.format("%06d", trade.getIntValue("trace")));
        row.put("partno", trade.getString("lBatchNo"));
        row.put("bankName", trade.getString("bank_name"));
        row.put("acqInsIdCd", trade.getString("acq_bank_id"));
        row.put("mchtCd", trade.getString("merchant_id"));
        row.put("termCd", trade.getString("terminal_id"));
        row.put("dateExpr", trade.getString("expire_date"));
        row.put("serviceCode", trade.getString("business_code"));
        return row;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void load() throws IOException {
        if (data != null) {
            return;
        }
        data = JSON.parseObject(new String(AcquirerHost.resource("smart.json"), StandardCharsets.UTF_8));
        acquirer = JSON.parseObject(new String(AcquirerHost.resource("acquirer.json"), StandardCharsets.UTF_8));
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(AcquirerHost.class.getResourceAsStream("/norvedex/app.p12"), "membership".toCharArray());
            key = (PrivateKey) keyStore.getKey("app", "membership".toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
