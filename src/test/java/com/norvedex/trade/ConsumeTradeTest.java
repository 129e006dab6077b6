package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.OrmliteDBHelper;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class ConsumeTradeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetReader() {
        System.clearProperty("reader.card");
        System.clearProperty("reader.pan");
        System.clearProperty("reader.qpboc");
        OpenHelperManager.setHelper(null);
    }

    private TradeResult sale(String card, String amount) throws Exception {
        System.setProperty("reader.card", card);
        CardApp.Outcome outcome = CardApp.sale(context, amount);
        assertFalse(outcome.failed);
        return outcome.result;
    }

    private static String receipt() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("reader.printOut"))), StandardCharsets.UTF_8);
    }

    private static JSONObject hostEntry(String retriRefNum) {
        List<JSONObject> journal = AcquirerHost.journal();
        for (JSONObject entry : journal) {
            if (retriRefNum.equals(entry.getString("retriRefNum"))) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void magneticCardSaleIsApprovedAndPrinted() throws Exception {
        TradeResult result = sale("magnetic", "12.50");
        assertEquals("00", result.getServerReturnCode());
        assertEquals(AipGlobalParams.CONSUME, result.getTransactionType());
        JSONObject hostSale = hostEntry(result.getRetriRefNumber());
        assertEquals("000000001250", hostSale.getString("amount"));
        assertEquals(CardApp.RECEIPT_PHONE, hostSale.getString("sms_telephone"));
        String receipt = receipt();
        assertTrue(receipt.contains("622202*********3445"));
        assertTrue(receipt.contains("RMB 12.50"));
        assertTrue(receipt.contains(result.getRetriRefNumber()));
    }

    @Test
    public void contactlessTurnOnlineThenIcCardSale() throws Exception {
        System.setProperty("reader.qpboc", "TURN_ONLINE");
        TradeResult turnOnline = sale("rf", "12.50");
        assertEquals("02", turnOnline.getServerReturnCode());
        assertEquals("请转接触式联机交易", turnOnline.getFailedDescription());

        TradeResult result = sale("ic", "12.50");
        assertEquals("00", result.getServerReturnCode());
        JSONObject hostSale = hostEntry(result.getRetriRefNumber());
        assertTrue(hostSale.getString("track2").startsWith("6222020200112233445=3012"));
        assertNotNull("TC uploaded by EmvTcUpload", hostSale.getString("EMVTC"));
    }

    @Test
    public void contactlessOfflineSaleIsCountedOfflineAndUploadedOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TradeResult offline = sale("rf", "8.00");
        assertEquals("00", offline.getServerReturnCode());
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, offline.getTransactionType());
        OrmliteDBHelper db = OpenHelperManager.getHelper(context, OrmliteDBHelper.class);
        assertEquals(1, db.getQpbocTradeCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        TradeResult uploaded = sale("rf", "9.00");
        assertEquals("00", uploaded.getServerReturnCode());
        JSONObject last = AcquirerHost.journal().get(AcquirerHost.journal().size() - 1);
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, last.getIntValue("trans_type"));
        assertEquals("000000000900", last.getString("amount"));
        assertEquals("offline record uploaded and deleted, the earlier one still counted", 1, db.getQpbocTradeCount());
        assertTrue(receipt().contains("RMB 9.00"));
        final String[] left = new String[1];
        final CountDownLatch read = new CountDownLatch(1);
        AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance().readAOfflineFlow(1,
                new AIPReaderListeners.ReadAOfflineFlowListener() {
                    @Override
                    public void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult result) {
                        left[0] = result.getAmount();
                        read.countDown();
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        read.countDown();
                    }
                });
        read.await(5, TimeUnit.SECONDS);
        assertEquals("the record not uploaded stays on the reader", "000000000800", left[0]);
    }

    @Test
    public void refusedBadAmountAndHostDown() throws Exception {
        System.setProperty("reader.pan", "6217000010001234567");
        TradeResult refused = sale("magnetic", "12.50");
        assertEquals("51", refused.getServerReturnCode());
        assertEquals("51余额不足, 请查询", refused.getResultDescription());

        CardApp.Outcome badAmount = CardApp.sale(context, "abc");
        assertTrue(badAmount.failed);
        assertEquals(TradeErrorCode.getErrorDesc("17"), badAmount.result.getFailedDescription());

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        CardApp.Outcome hostDown = CardApp.run(CardApp.consume(context, "12.50", closedPort));
        assertTrue(hostDown.failed);
        assertEquals(TradeErrorCode.getErrorDesc("FF000000"), hostDown.result.getFailedDescription());
    }
}
