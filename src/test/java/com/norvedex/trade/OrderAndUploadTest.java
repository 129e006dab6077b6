package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.OrderDao;
import com.norvedex.core.model.OrderSharedPrefereces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class OrderAndUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        OpenHelperManager.setHelper(null);
    }

    private static JSONObject lastHostEntry() {
        List<JSONObject> journal = AcquirerHost.journal();
        return journal.get(journal.size() - 1);
    }

    @Test
    public void orderPaymentSendsTheSignedOrderAfterTheCardPayment() throws Exception {
        AcquirerHost.start();
        context.getSharedPreferences(OrderSharedPrefereces.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("order_no", "HIS0001").commit();
        OrderPayTrade trade = new OrderPayTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, CardApp.certificate(),
                CardApp.PASSWORD, 60 * 1000, new AIPDeviceInfo("M35"), context, new Handler(Looper.getMainLooper()));
        trade.setTradeType(AipGlobalParams.HOSPITAL_CONSUME);
        trade.setBusinessCode("3400000011");
        trade.setAmount("20.00");
        trade.setOrder_type("01");
        trade.setOrder_no("HIS0001");
        trade.setAddJsonString("{\"patient\":\"王五\",\"dept\":\"内科/门诊\"}");
        CardApp.Outcome outcome = CardApp.run(trade);

        assertFalse(outcome.failed);
        assertEquals("00", outcome.result.getServerReturnCode());
        assertEquals(AipGlobalParams.HOSPITAL, outcome.result.getTransactionType());
        JSONObject order = lastHostEntry();
        assertEquals("order", order.getString("state"));
        JSONObject data = order.getJSONObject("mall_order_json").getJSONObject("json_data");
        String orderNo = data.getString("order_no");
        assertTrue(orderNo.startsWith("HIS0001"));
        assertEquals("王五", data.getJSONObject("addtnl_data").getString("patient"));
        assertEquals("000000002000", data.getJSONObject("pay_info").getString("trans_amt"));
        assertNull("sent order deleted from order.db", new OrderDao(context).getData());
        assertTrue(context.getSharedPreferences(OrderSharedPrefereces.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        String receipt = new String(Files.readAllBytes(Paths.get(System.getProperty("reader.printOut"))), StandardCharsets.UTF_8);
        assertTrue(receipt.contains(orderNo));
    }
}
