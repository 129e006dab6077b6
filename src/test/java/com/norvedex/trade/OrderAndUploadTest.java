/*
 * Tests the trades that run beside a sale: an order payment that sends a signed order after the
 * card payment, the resending of orders stored in order.db, and the upload of contactless records
 * approved offline, through SendLiuShuiTrade with the caller's socket and handler, through
 * QpbocUploadTcTrade and through the bound TCUploadService. Helpers build stored orders, create
 * offline records with the network switched off and filter the AcquirerHost journal. Global flags
 * in AipGlobalParams that the tests change are put back after each test, after a bound service's
 * timer is cancelled.
 */
package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.OrderDao;
import com.norvedex.core.model.OrderInfo;
import com.norvedex.core.model.OrderSharedPrefereces;
import com.norvedex.core.service.TCUploadService;
import com.norvedex.utils.Md5Util;
import com.norvedex.utils.OrmliteDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class OrderAndUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Set only by the bound-service test, so reset knows there is a timer to cancel.
     */
    private TCUploadService service;

    @After
    public void reset() throws Exception {
        if (service != null) {
            // Cancelling stops further timer runs; the pause leaves a run already under way time
            // to end before the global flags and CardApp are reset.
            service.timeTask.cancel();
            Thread.sleep(500);
        }
        // Both flags are changed by tests in this class: TERMLOGINFLAG is set to 1 by the
        // bound-service test and isSendOrderInfo to true by the stored-order test.
        AipGlobalParams.TERMLOGINFLAG = 0;
        AipGlobalParams.isSendOrderInfo = false;
        CardApp.reset();
    }

    /** The host's answers to the order with this number. */
    private static List<JSONObject> hostOrders(String orderNo) {
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject entry : AcquirerHost.journal()) {
            // Entries without mall_order_json, such as card payments, are skipped, and the order
            // number must match exactly.
            JSONObject mall = entry.getJSONObject("mall_order_json");
            if (mall != null && orderNo.equals(mall.getJSONObject("json_data").getString("order_no"))) {
                orders.add(entry);
            }
        }
        return orders;
    }

    /** An order message as OrderPayTrade stores it in order.db; signed false gives a wrong sign_code. */
    private static OrderInfo storedOrder(String orderNo, boolean signed) throws Exception {
        org.json.JSONObject data = new org.json.JSONObject().put("order_type", "01").put("order_no", orderNo)
                .put("addtnl_data", new org.json.JSONObject().put("patient", "王五"));
        // The signed text is the JSON with a space after '{' and after each ':' and ',', and
        // before '}': {"a":"b"} becomes { "a": "b" }. The sign_code is the MD5 of its UTF-8 bytes,
        // and "0" gives a wrong sign.
        String text = data.toString().replace("{", "{ ").replace(":", ": ").replace(",", ", ").replace("}", " }");
        org.json.JSONObject mall = new org.json.JSONObject().put("json_data", data)
                .put("sign_code", signed ? Md5Util.toMd5(text.getBytes(StandardCharsets.UTF_8)) : "0");
        OrderInfo info = new OrderInfo();
        info.setOrder_no(orderNo);
        // The stored message wraps the signed order with the HOSPITAL trans type.
        info.setJsonString(new org.json.JSONObject().put("mall_order_json", mall).put("trans_type", AipGlobalParams.HOSPITAL).toString());
        return info;
    }

    /** Contactless sales approved offline without network: each leaves a record on the reader. */
    private void offlineSales(int count) throws Exception {
        // With the network off each contactless sale is approved locally; amounts run 1.00, 2.00
        // and so on, one per record.
        CardApp.network(context, false);
        System.setProperty("reader.card", "rf");
        for (int i = 0; i < count; i++) {
            assertEquals("00", CardApp.sale(context, (i + 1) + ".00").result.getServerReturnCode());
        }
        // The network is switched back on so the uploads that follow can reach the host.
        CardApp.network(context, true);
    }

    private int localCount() throws Exception {
        // Counts the qpboc records in the local database, which uploads lower.
        return OpenHelperManager.getHelper(context, OrmliteDBHelper.class).getQpbocTradeCount();
    }

    private CardApp.Outcome orderPayment(String orderNo) throws Exception {
        AcquirerHost.start();
        OrderPayTrade trade = new OrderPayTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, CardApp.certificate(),
                CardApp.PASSWORD, 60 * 1000, new AIPDeviceInfo("M35"), context, new Handler(Looper.getMainLooper()));
        trade.setTradeType(AipGlobalParams.HOSPITAL_CONSUME);
        trade.setBusinessCode("3400000011");
        trade.setAmount("20.00");
        trade.setOrder_type("01");
        trade.setOrder_no(orderNo);
        // The patient given here must come back in the order's addtnl_data at the host.
        trade.setAddJsonString("{\"patient\":\"王五\",\"dept\":\"内科/门诊\"}");
        return CardApp.run(trade);
    }

    @Test
    public void orderPaymentSendsTheSignedOrderAfterTheCardPayment() throws Exception {
        // A stored order_no is put in the order preferences so the test can check that a completed
        // order payment empties them.
        context.getSharedPreferences(OrderSharedPrefereces.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("order_no", "HIS0001").commit();
        CardApp.Outcome outcome = orderPayment("HIS0001");

        assertFalse(outcome.failed);
        assertEquals("00", outcome.result.getServerReturnCode());
        assertEquals(AipGlobalParams.HOSPITAL, outcome.result.getTransactionType());
        List<JSONObject> journal = AcquirerHost.journal();
        // The payment is the second-to-last host entry and the order the last, so the order is
        // sent after the card payment.
        JSONObject payment = journal.get(journal.size() - 2);
        assertEquals(AipGlobalParams.HOSPITAL_CONSUME, payment.getIntValue("trans_type"));
        JSONObject order = CardApp.lastHostEntry();
        assertEquals("order", order.getString("state"));
        JSONObject data = order.getJSONObject("mall_order_json").getJSONObject("json_data");
        String orderNo = data.getString("order_no");
        assertTrue(orderNo.startsWith("HIS0001"));
        assertEquals("王五", data.getJSONObject("addtnl_data").getString("patient"));
        assertEquals("000000002000", data.getJSONObject("pay_info").getString("trans_amt"));
        // The order's pay_info reference is the payment's retrieval reference number, which ties
        // the order to the payment.
        assertEquals(payment.getString("retriRefNum"), data.getJSONObject("pay_info").getString("reference"));
        // Once the host accepts the order it is no longer kept in order.db.
        assertNull("sent order deleted from order.db", new OrderDao(context).getData());
        assertTrue(context.getSharedPreferences(OrderSharedPrefereces.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(CardApp.receipt().contains(orderNo));
    }

    @Test
    public void refusedOrderPaymentSendsNoOrder() throws Exception {
        System.setProperty("reader.pan", "6217000010001234567");
        CardApp.Outcome outcome = orderPayment("HIS0005");
        assertEquals("51", outcome.result.getServerReturnCode());
        assertEquals(AipGlobalParams.HOSPITAL_CONSUME, CardApp.lastHostEntry().getIntValue("trans_type"));
        // A refused payment sends no order to the host and stores none locally.
        assertTrue(hostOrders("HIS0005").isEmpty());
        assertNull(new OrderDao(context).getData());
    }

    @Test
    public void icOrderPayment() throws Exception {
        System.setProperty("reader.card", "ic");
        CardApp.Outcome outcome = orderPayment("HIS0006");
        assertEquals("00", outcome.result.getServerReturnCode());
        assertEquals(AipGlobalParams.HOSPITAL, outcome.result.getTransactionType());
        assertEquals("order", CardApp.lastHostEntry().getString("state"));
    }

    @Test
    public void storedOrderIsResentAndDeletedOnlyWhenTheHostAcceptsIt() throws Exception {
        AcquirerHost.start();
        AipGlobalParams.cert = CardApp.certificate();
        final OrderDao dao = new OrderDao(context);
        dao.addData(storedOrder("HIS0002", true));
        // After the host accepts an order it is gone from order.db and the order count is 0.
        new SendOrderTrade(context).startSend(dao, 0);
        // Each OrderDao has its own connection pool, which its methods close.
        CardApp.idleUntil(() -> new OrderDao(context).getData() == null);
        assertEquals("order", hostOrders("HIS0002").get(0).getString("state"));
        assertEquals(0, AipSharedPreferences.getInstance(context).getOrderCount());

        dao.addData(storedOrder("HIS0003", false));
        // The flag is set before the send, and the test waits for the send to clear it.
        AipGlobalParams.isSendOrderInfo = true;
        new SendOrderTrade(context).startSend(dao, 1);
        CardApp.idleUntil(() -> !AipGlobalParams.isSendOrderInfo);
        // The host answers 99 to the wrong sign_code, the order stays in order.db, and the count
        // is 2 after a send started with 1.
        assertEquals("99", hostOrders("HIS0003").get(0).getString("return_code"));
        assertEquals("refused order kept", "HIS0003", new OrderDao(context).getData().getOrder_no());
        assertEquals(2, AipSharedPreferences.getInstance(context).getOrderCount());
    }

    @Test
    public void offlineRecordsAreUploadedThroughTheCallersSocketAndHandler() throws Exception {
        AcquirerHost.start();
        offlineSales(2);
        // The reader's record count is taken before any upload, as the baseline for each check
        // below.
        final int records = CardApp.offlineCount();
        final List<Object[]> messages = new ArrayList<Object[]>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Object[]{msg.what, msg.obj});
            }
        };
        int closedPort = CardApp.closedPort();
        // The list is filled by startReadFlow and shared by both upload trades.
        List<JsonTradeData> flows = new ArrayList<JsonTradeData>();
        SendLiuShuiTrade failing = new SendLiuShuiTrade(handler, new SSLSocketOperator(AipGlobalParams.TRADEIP, closedPort,
                CardApp.certificate(), CardApp.PASSWORD, 60 * 1000), context, flows, "M001");
        failing.startReadFlow();
        // startReadFlow posts one message and reads one flow per record on the reader.
        CardApp.idleUntil(() -> messages.size() == 1);
        assertEquals(records, flows.size());
        failing.start();
        // start posts two more messages; the second message's obj is the failure text with the
        // description of FF000000, the records stay on the reader and isTradeProcess ends false.
        CardApp.idleUntil(() -> messages.size() == 3);
        assertEquals("上送失败：" + TradeErrorCode.getErrorDesc("FF000000"), messages.get(1)[1]);
        assertEquals(records, CardApp.offlineCount());
        assertFalse(AipGlobalParams.isTradeProcess);

        messages.clear();
        int hostSeen = AcquirerHost.journal().size();
        SendLiuShuiTrade upload = new SendLiuShuiTrade(handler, new SSLSocketOperator(AipGlobalParams.TRADEIP,
                AipGlobalParams.TRADEPORT, CardApp.certificate(), CardApp.PASSWORD, 60 * 1000), context, flows, "M001");
        upload.startReadFlow();
        CardApp.idleUntil(() -> messages.size() == 1);
        upload.start();
        // A successful upload posts one message with what 1; its obj is used as the assertion
        // message.
        CardApp.idleUntil(() -> messages.size() == 2);
        assertEquals(String.valueOf(messages.get(1)[1]), 1, messages.get(1)[0]);
        List<JSONObject> journal = AcquirerHost.journal();
        // The host logs one entry per uploaded record, each with the member number passed to the
        // trade.
        assertEquals(records, journal.size() - hostSeen);
        assertEquals("M001", CardApp.lastHostEntry().getString("member_no"));
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, CardApp.lastHostEntry().getIntValue("trans_type"));
        assertEquals(0, CardApp.offlineCount());
        assertFalse(AipGlobalParams.isTradeProcess);

        // Reading again with no records left on the reader posts a message with what 2.
        upload.startReadFlow();
        CardApp.idleUntil(() -> messages.size() == 3);
        assertEquals(2, messages.get(2)[0]);

        List<String> uploadedTcs = new ArrayList<String>();
        for (JSONObject entry : AcquirerHost.journal()) {
            uploadedTcs.add(entry.getString("EMVTC"));
        }
        // A new offline record is made after the first uploads, and its TC must differ from every
        // TC the host already logged.
        offlineSales(1);
        upload.startReadFlow();
        CardApp.idleUntil(() -> messages.size() == 4);
        upload.start();
        CardApp.idleUntil(() -> messages.size() == 5);
        assertFalse("the new record's TC, not an uploaded one's", uploadedTcs.contains(CardApp.lastHostEntry().getString("EMVTC")));
    }

    @Test
    public void oneOfflineRecordIsUploadedAndTheLocalCountLowered() throws Exception {
        AcquirerHost.start();
        offlineSales(1);
        final int records = CardApp.offlineCount();
        assertEquals(1, localCount());
        QpbocUploadTcTrade trade = new QpbocUploadTcTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT,
                CardApp.certificate(), CardApp.PASSWORD, 60 * 1000, new AIPDeviceInfo("M35"), context,
                new Handler(Looper.getMainLooper()));
        trade.setMember_no("M002");
        AIPReaderInterface reader = AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();
        // The reader is closed and the test waits for the disconnect, so uploadTc has to open the
        // reader itself.
        reader.closeDevice(() -> { }); // the reader is switched off: the trade opens it
        CardApp.idleUntil(() -> !reader.isConnected());
        trade.uploadTc();
        // One upload deletes the local record and removes one record from the reader.
        CardApp.idleUntil(() -> localCount() == 0 && CardApp.offlineCount() == records - 1);
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, CardApp.lastHostEntry().getIntValue("trans_type"));
        assertEquals("M002", CardApp.lastHostEntry().getString("member_no"));
    }

    @Test
    public void boundServiceUploadsAfterLoginAndDropsAnOrderAfterThreeTries() throws Exception {
        AcquirerHost.start();
        offlineSales(1);
        AipSharedPreferences.getInstance(context).setDeviceInfo(new AIPDeviceInfo("M35"));
        AipGlobalParams.cert = CardApp.certificate();
        new OrderDao(context).addData(storedOrder("HIS0004", false));
        // delaytime is passed to the service as an extra with the value 200.
        Intent intent = new Intent(context, TCUploadService.class).putExtra("delaytime", 200);
        ServiceController<TCUploadService> controller = Robolectric.buildService(TCUploadService.class, intent);
        service = controller.create().bind().get();
        // The wrongly signed order is sent three times and then dropped from order.db; meanwhile
        // the offline record is not uploaded, since TERMLOGINFLAG is still 0.
        CardApp.idleUntil(() -> new OrderDao(context).getData() == null && hostOrders("HIS0004").size() == 3);
        assertEquals("no upload before the terminal login", 1, localCount());

        // Once the login flag is 1, a later timer run uploads the record.
        AipGlobalParams.TERMLOGINFLAG = 1;
        CardApp.idleUntil(() -> localCount() == 0);
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, CardApp.lastHostEntry().getIntValue("trans_type"));

        controller.unbind().destroy();
        offlineSales(1);
        // For one second the main looper is idled every 10 ms, so any upload the destroyed service
        // could still post would run here.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no upload once the service is destroyed", 1, localCount());
    }
}
