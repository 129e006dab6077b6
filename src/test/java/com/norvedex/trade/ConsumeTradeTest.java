/*
 * Runs sales through CardApp against a simulated reader and acquirer host under Robolectric, and
 * checks the trade result, the request the host logged and the printed receipt. The sale helper
 * picks the card kind through the reader.card system property, runs CardApp.sale and rejects a
 * failed outcome, so tests that expect a failure call CardApp.sale or CardApp.run themselves.
 * CardApp.reset runs after every test.
 */
package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.OrmliteDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class ConsumeTradeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetReader() throws Exception {
        // JUnit runs @After methods even when the test fails, so each test starts after a reset.
        CardApp.reset();
    }

    private TradeResult sale(String card, String amount) throws Exception {
        // The property is not cleared here, so a later sale in the same test keeps this card kind
        // unless it is set again.
        System.setProperty("reader.card", card);
        CardApp.Outcome outcome = CardApp.sale(context, amount);
        // A refused answer still counts as not failed: the 51 sale below passes this check, and
        // only its return code tells the refusal.
        assertFalse(outcome.failed);
        return outcome.result;
    }

    @Test
    public void magneticCardSaleIsApprovedAndPrinted() throws Exception {
        TradeResult result = sale("magnetic", "12.50");
        assertEquals("00", result.getServerReturnCode());
        assertEquals(AipGlobalParams.CONSUME, result.getTransactionType());
        JSONObject hostSale = CardApp.hostEntry("retriRefNum", result.getRetriRefNumber());
        // The host gets the amount as twelve zero-padded digits in cents: 12.50 is 1250, written
        // as 000000001250.
        assertEquals("000000001250", hostSale.getString("amount"));
        assertEquals(CardApp.RECEIPT_PHONE, hostSale.getString("sms_telephone"));
        String receipt = CardApp.receipt();
        // The PAN 6222020200112233445 has 19 digits; the receipt keeps the first 6 and last 4 and
        // masks the 9 between them.
        assertTrue(receipt.contains("622202*********3445"));
        assertTrue(receipt.contains("RMB 12.50"));
        assertTrue(receipt.contains(result.getRetriRefNumber()));
    }

    @Test
    public void contactlessTurnOnlineThenIcCardSale() throws Exception {
        System.setProperty("reader.qpboc", "TURN_ONLINE");
        TradeResult turnOnline = sale("rf", "12.50");
        // The contactless sale is answered with code 02 and a switch-to-contact message instead of
        // an approval, and the same amount is then paid by IC card.
        assertEquals("02", turnOnline.getServerReturnCode());
        assertEquals("请转接触式联机交易", turnOnline.getFailedDescription());

        TradeResult result = sale("ic", "12.50");
        assertEquals("00", result.getServerReturnCode());
        JSONObject hostSale = CardApp.hostEntry("retriRefNum", result.getRetriRefNumber());
        // Track 2 holds the PAN, the '=' separator and the expiry 3012, in that order.
        assertTrue(hostSale.getString("track2").startsWith("6222020200112233445=3012"));
        assertNotNull("TC uploaded by EmvTcUpload", hostSale.getString("EMVTC"));
    }

    @Test
    public void contactlessOfflineSaleIsCountedOfflineAndUploadedOnline() throws Exception {
        AcquirerHost.start();
        CardApp.login(context, "cashier01", "111111");
        // With the network off, the contactless sale below is approved without the host and leaves
        // one local qpboc record.
        CardApp.network(context, false);
        TradeResult offline = sale("rf", "8.00");
        assertEquals("00", offline.getServerReturnCode());
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, offline.getTransactionType());
        OrmliteDBHelper db = OpenHelperManager.getHelper(context, OrmliteDBHelper.class);
        assertEquals(1, db.getQpbocTradeCount());

        CardApp.network(context, true);
        // TRACE is read before the online sale so the test can check that the upload the host logs
        // last carries it as old_trace.
        int lastTrace = AipGlobalParams.TRACE;
        TradeResult uploaded = sale("rf", "9.00");
        assertEquals("00", uploaded.getServerReturnCode());
        JSONObject last = CardApp.lastHostEntry();
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, last.getIntValue("trans_type"));
        assertEquals(lastTrace, last.getIntValue("old_trace"));
        assertEquals("000000000900", last.getString("amount"));
        assertEquals("offline record uploaded and deleted, the earlier one still counted", 1, db.getQpbocTradeCount());
        String receipt = CardApp.receipt();
        assertTrue(receipt.contains("RMB 9.00"));
        assertTrue(receipt.contains("诺维便利店(测试商户)"));
        assertTrue(receipt.contains("898310058120001"));
        assertTrue(receipt.contains("10000001     0001"));
        assertEquals("the record not uploaded stays on the reader", "000000000800", CardApp.newestOfflineAmount());
    }

    @Test
    public void refusedBadAmountAndHostDown() throws Exception {
        // This PAN is refused with 51; the property stays set for the rest of the test.
        System.setProperty("reader.pan", "6217000010001234567");
        TradeResult refused = sale("magnetic", "12.50");
        assertEquals("51", refused.getServerReturnCode());
        assertEquals("51余额不足, 请查询", refused.getResultDescription());

        // "abc" is no amount, so the sale fails locally with the description of error code 17.
        CardApp.Outcome badAmount = CardApp.sale(context, "abc");
        assertTrue(badAmount.failed);
        assertEquals(TradeErrorCode.getErrorDesc("17"), badAmount.result.getFailedDescription());

        // Nothing listens on the closed port, so the consume fails with the description of
        // FF000000.
        CardApp.Outcome hostDown = CardApp.run(CardApp.consume(context, "12.50", CardApp.closedPort()));
        assertTrue(hostDown.failed);
        assertEquals(TradeErrorCode.getErrorDesc("FF000000"), hostDown.result.getFailedDescription());
    }
}
