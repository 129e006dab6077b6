/*
 * Runs void, refund, reversal, card-info and taxi trades against the AcquirerHost host. Each test
 * checks both the TradeResult the terminal gets and the host's journal entry. The helpers build
 * each trade with the same address, certificate, password, reader, context and main-looper
 * handler, and CardApp.run waits for its outcome. lossyLine places a relay between terminal and
 * host that forwards the request but drops the host's answer. A trade the host approved then looks
 * failed to the terminal, which is the case reversal handles. The host is started before each
 * test, and CardApp is reset after it.
 */
package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.Quato;
import com.norvedex.utils.CommUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import norvedex.AcquirerHost;
import norvedex.CardApp;

/** Void, refund, reversal, card-info query and taxi payment, driven as a calling app drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class CardTradesTest {

    /**
     * A card the host knows. The void test presents it through reader.pan, and the card-info test
     * expects its holder name.
     */
    private static final String SMALL_CARD = "6217000010001234567";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every trade in this class is built with the same M35 reader info.
     */
    private final AIPDeviceInfo reader = new AIPDeviceInfo("M35");

    @Before
    public void startHost() throws Exception {
        AcquirerHost.start();
    }

    @After
    public void resetReader() throws Exception {
        CardApp.reset();
    }

    /**
     * Asserts host code 00, so every later step starts from an approved sale.
     */
    private TradeResult sale(String amount) throws Exception {
        CardApp.Outcome outcome = CardApp.sale(context, amount);
        assertEquals("00", outcome.result.getServerReturnCode());
        return outcome.result;
    }

    /**
     * A void carries the sale's amount passed back through CommUtil.recoverAmount, along with the
     * sale's trace number and retrieval reference. The port is a parameter so the lossy relay can
     * sit in between.
     */
    private VOIDTrade voidOf(TradeResult sale, int port) throws Exception {
        VOIDTrade trade = new VOIDTrade(AipGlobalParams.TRADEIP, port, CardApp.certificate(),
                CardApp.PASSWORD, 60 * 1000, reader, context, handler);
        trade.setTradeType(AipGlobalParams.VOID);
        trade.setBusinessCode(AipGlobalParams.TRADITION_BUSINESS_CODE);
        trade.setAmount(CommUtil.recoverAmount(sale.getAmount()));
        trade.setOldTraceNum(sale.getTraceNumber());
        trade.setOldRetriRefNum(sale.getRetriRefNumber());
        return trade;
    }

    private TradeResult voidOf(TradeResult sale) throws Exception {
        return CardApp.run(voidOf(sale, AipGlobalParams.TRADEPORT)).result;
    }

    /**
     * A refund points at the original sale by retrieval reference and trace number, and may be for
     * less than the sale, such as 5.00 of 20.00.
     */
    private TradeResult refund(String retriRefNum, int trace, String amount) throws Exception {
        RevokeTrade trade = new RevokeTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, CardApp.certificate(),
                CardApp.PASSWORD, 60 * 1000, reader, context, handler);
        trade.setTradeType(AipGlobalParams.REVOKE);
        trade.setBusinessCode(AipGlobalParams.TRADITION_BUSINESS_CODE);
        trade.setAmount(amount);
        trade.setOldRetriRefNum(retriRefNum);
        trade.setOldTraceNumber(trace);
        return CardApp.run(trade).result;
    }

    private TradeResult cardInfo(String pan) throws Exception {
        SearchCardInfoTrade trade = new SearchCardInfoTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT,
                CardApp.certificate(), CardApp.PASSWORD, 60 * 1000, reader, context, handler);
        trade.setTradeType(AipGlobalParams.SEARCHCARD);
        trade.setBusinessCode(AipGlobalParams.TRADITION_BUSINESS_CODE);
        trade.setEntryMode("0120");
        // The PAN is set on the trade itself. The card-info test sets reader.card to none before
        // calling this.
        trade.setPan(pan);
        return CardApp.run(trade).result;
    }

    private TradeResult taxi(String amount, TradeInterfaces.CommunicationHandler comm) throws Exception {
        TaxiPayTrade trade = new TaxiPayTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, CardApp.certificate(),
                CardApp.PASSWORD, 60 * 1000, reader, context, handler);
        trade.setTradeType(AipGlobalParams.TAXI_PAY);
        // The business code is the Quato taxi key, the same constant the quota map is keyed by.
        trade.setBusinessCode(Quato.TAXI_PAY_BC);
        trade.setAmount(amount);
        // The 1.00 discount reaches the host as addi_amount 000000000100: twelve digits counting
        // cents.
        trade.setDiscount("1.00");
        // The handler is called when the trade reaches the point of contacting the host. The
        // offline test passes null.
        trade.setRequestCommListener(comm);
        CardApp.Outcome outcome = CardApp.run(trade);
        // Fails the test unless the trade ended without failure, then returns its result.
        assertFalse(outcome.failed);
        return outcome.result;
    }

    /** A line to the host that loses the host's answer: the host does the trade, the terminal hears nothing back. */
    private static int lossyLine() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of 1 and bound to loopback.
        // The terminal is pointed at this port instead of the host's.
        final ServerSocket line = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The host journal size before the trade. Once it grows, the host has handled the request,
        // and the relay stops passing data back.
        final int answered = AcquirerHost.journal().size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the listener and both sockets when the
                // host-to-terminal copy returns. The other copy thread's read then fails and that
                // thread ends.
                try (ServerSocket l = line; Socket terminal = l.accept();
                     Socket host = new Socket("127.0.0.1", AipGlobalParams.TRADEPORT)) {
                    // The terminal-to-host direction runs on its own thread with answered -1, so
                    // the request passes through whole.
                    new Thread(() -> copy(terminal, host, -1)).start();
                    // The host-to-terminal direction stops forwarding once the journal has grown,
                    // so the terminal never receives the answer.
                    copy(host, terminal, answered);
                } catch (Exception ignored) {
                    // the line is down
                }
            }
        }).start();
        return line.getLocalPort();
    }

    /** Copies until the end, or (answered >= 0) until the host has answered something new. */
    private static void copy(Socket from, Socket to, int answered) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // Reads first, then checks. A chunk read after the journal has grown is dropped
            // instead of written, and the loop ends. With answered < 0, only the end of the stream
            // or an exception stops the loop.
            for (int n; (n = in.read(buffer)) > 0 && (answered < 0 || AcquirerHost.journal().size() == answered); ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception ignored) {
            // the other side closed
        }
    }

    /** The failed trade's reversal, as the app starts it with the key store; waits for the result. */
    private CardApp.Outcome reverse(BaseTrade failed, TradeResult result, InputStream keyStore) throws Exception {
        CardApp.Outcome outcome = new CardApp.Outcome();
        // The outcome is handed to doAutoVoid to complete. await then returns it.
        failed.doAutoVoid(outcome, result, keyStore);
        return outcome.await();
    }

    private static InputStream keyStore() {
        // The trust.p12 test resource. Passing null instead is how the tests cover a missing key
        // store.
        return CardTradesTest.class.getResourceAsStream("/norvedex/trust.p12");
    }

    @Test
    public void voidOfASaleOnceGivesTheMoneyBack() throws Exception {
        // reader.pan selects the card number the reader presents. reader.card, set in other tests,
        // selects the card kind: ic, rf or none.
        System.setProperty("reader.pan", SMALL_CARD);
        TradeResult sale = sale("8.00");
        TradeResult voided = voidOf(sale);
        assertEquals("00", voided.getServerReturnCode());
        assertEquals(AipGlobalParams.CONSUME, voided.getOld_trans_type());
        // The host marks the original sale as voided, looked up by its retrieval reference number.
        assertEquals("voided", CardApp.hostEntry("retriRefNum", sale.getRetriRefNumber()).getString("state"));
        String receipt = CardApp.receipt();
        assertTrue(receipt.contains("消费撤销"));
        assertTrue(receipt.contains("RMB 8.00"));
        assertTrue(receipt.contains(voided.getRetriRefNumber()));
        // A second 8.00 sale is approved only because the void restored the balance.
        assertEquals("the card's balance of 10.00 is whole again", "00", sale("8.00").getServerReturnCode());

        TradeResult again = voidOf(sale);
        // Voiding the same sale again is refused with code 12. The description begins with the
        // code.
        assertEquals("12", again.getServerReturnCode());
        assertEquals("12交易失败, 请重试", again.getResultDescription());
    }

    @Test
    public void refundWithoutPinOnce() throws Exception {
        TradeResult sale = sale("20.00");
        TradeResult refunded = refund(sale.getRetriRefNumber(), sale.getTraceNumber(), "5.00");
        assertEquals("00", refunded.getServerReturnCode());
        assertEquals(AipGlobalParams.REVOKE, refunded.getTransactionType());
        // The host entry has no passwd value, so no PIN was entered for the refund.
        assertNull("no PIN asked", CardApp.hostEntry("retriRefNum", refunded.getRetriRefNumber()).getString("passwd"));
        assertTrue(CardApp.receipt().contains("退货"));
        assertTrue(CardApp.receipt().contains("RMB 5.00"));
        // Repeating the identical refund is refused with code 12, like the repeated void.
        assertEquals("12", refund(sale.getRetriRefNumber(), sale.getTraceNumber(), "5.00").getServerReturnCode());

        System.setProperty("reader.card", "ic");
        // The same refund path with an IC card also asks for no PIN.
        TradeResult icSale = sale("3.00");
        TradeResult icRefund = refund(icSale.getRetriRefNumber(), icSale.getTraceNumber(), "3.00");
        assertEquals("00", icRefund.getServerReturnCode());
        assertNull("no PIN asked", CardApp.hostEntry("retriRefNum", icRefund.getRetriRefNumber()).getString("passwd"));
    }

    @Test
    public void saleWithLostAnswerIsReversed() throws Exception {
        AipGlobalParams.cert = null;
        ConsumeTrade trade = CardApp.consume(context, "7.00", lossyLine());
        CardApp.Outcome lost = CardApp.run(trade);
        assertTrue(lost.failed);
        // isNeedVoid flags the result for reversal. The failure description is the one
        // TradeErrorCode gives for FF000007.
        assertTrue(lost.result.isNeedVoid());
        assertEquals(TradeErrorCode.getErrorDesc("FF000007"), lost.result.getFailedDescription());
        JSONObject hostSale = CardApp.hostEntry("trace", lost.result.getTraceNumber());
        // The host approved the sale even though the terminal heard nothing back, so the money is
        // taken until the sale is reversed.
        assertEquals("approved", hostSale.getString("state"));

        CardApp.Outcome reversal = reverse(trade, lost.result, keyStore());
        assertFalse(reversal.failed);
        assertEquals("00", reversal.result.getServerReturnCode());
        assertEquals(AipGlobalParams.AUTOVOID, reversal.result.getTransactionType());
        // The same JSONObject now reads reversed, so hostEntry returns the host's live entry, not
        // a copy.
        assertEquals("reversed", hostSale.getString("state"));
        // Reversing the same sale again, without a key store, gets host code 25.
        assertEquals("25", reverse(trade, lost.result, null).result.getServerReturnCode());
    }

    @Test
    public void voidWithLostAnswerIsReversedAndTheSaleStands() throws Exception {
        TradeResult sale = sale("4.00");
        VOIDTrade trade = voidOf(sale, lossyLine());
        CardApp.Outcome lost = CardApp.run(trade);
        assertTrue(lost.failed);
        assertTrue(lost.result.isNeedVoid());
        JSONObject hostSale = CardApp.hostEntry("retriRefNum", sale.getRetriRefNumber());
        // The host carried out the void even though its answer never reached the terminal.
        assertEquals("voided", hostSale.getString("state"));
        CardApp.Outcome reversal = reverse(trade, lost.result, keyStore());
        assertEquals("00", reversal.result.getServerReturnCode());
        // Reversing the void puts the sale back to approved, so an ordinary void of it then
        // succeeds.
        assertEquals("approved", hostSale.getString("state"));
        assertEquals("00", voidOf(sale).getServerReturnCode());
    }

    @Test
    public void reversalWithoutKeyStoreFailsWithTheTradeResult() throws Exception {
        // The global certificate is saved here and restored in finally, so clearing it cannot leak
        // into other tests.
        String cert = AipGlobalParams.cert;
        AipGlobalParams.cert = null;
        try {
            TradeResult failed = new TradeResult();
            CardApp.Outcome outcome = reverse(CardApp.consume(context, "1.00", AipGlobalParams.TRADEPORT), failed, null);
            assertTrue(outcome.failed);
            // With neither a certificate nor a key store, the reversal fails and returns the very
            // TradeResult it was given, not a new one.
            assertTrue(failed == outcome.result);
        } finally {
            AipGlobalParams.cert = cert;
        }
    }

    @Test
    public void cardInfoAnswersTheHolderOfAKnownCard() throws Exception {
        // No card on the reader: the query is made with the PAN alone.
        System.setProperty("reader.card", "none");
        TradeResult known = cardInfo(SMALL_CARD);
        assertEquals("00", known.getServerReturnCode());
        assertEquals("李四", known.getHolder_name());
        assertEquals(AipGlobalParams.SEARCHCARD, known.getTransactionType());
        TradeResult unknown = cardInfo("6200000000000000000");
        assertEquals("14", unknown.getServerReturnCode());
        // An unknown card gets code 14, a description that begins with the code, and no holder
        // name.
        assertEquals("14无效卡号, 请联系发卡行", unknown.getResultDescription());
        assertNull(unknown.getHolder_name());
    }

    @Test
    public void taxiPaymentAsksForTheLineThenPaysWithoutSignature() throws Exception {
        final int[] answeredWhenAsked = {-1};
        // The lambda records the host journal size at the moment the trade calls the communication
        // handler.
        TradeResult paid = taxi("15.00", () -> answeredWhenAsked[0] = AcquirerHost.journal().size());
        assertEquals("00", paid.getServerReturnCode());
        assertEquals(AipGlobalParams.TAXI_PAY, paid.getTransactionType());
        JSONObject hostPay = CardApp.hostEntry("retriRefNum", paid.getRetriRefNumber());
        // The payment's index in the journal equals the size recorded, so the handler ran before
        // the host added this trade.
        assertEquals("asked before the host was contacted", AcquirerHost.journal().indexOf(hostPay), answeredWhenAsked[0]);
        assertEquals("000000000100", hostPay.getString("addi_amount"));
        // No image key in the entry means the host received no signature.
        assertFalse("no signature step", hostPay.containsKey("image"));
        assertTrue(CardApp.receipt().contains("出租车消费"));
        assertTrue(CardApp.receipt().contains("RMB 15.00"));
    }

    @Test
    public void contactlessTaxiPaymentIsKeptOfflineThenUploaded() throws Exception {
        System.setProperty("reader.card", "rf");
        // With the network off, the contactless taxi trade is approved locally and typed
        // EMV_OFFLINE_UPLOAD.
        CardApp.network(context, false);
        TradeResult offline = taxi("6.00", null);
        assertEquals("00", offline.getServerReturnCode());
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, offline.getTransactionType());

        CardApp.network(context, true);
        // Back online, the 7.00 trade still reaches the host as an offline upload. The last host
        // entry has amount 000000000700, and the 6.00 record stays in the offline store.
        TradeResult uploaded = taxi("7.00", null);
        assertEquals("00", uploaded.getServerReturnCode());
        JSONObject last = CardApp.lastHostEntry();
        assertEquals(AipGlobalParams.EMV_OFFLINE_UPLOAD, last.getIntValue("trans_type"));
        assertEquals("000000000700", last.getString("amount"));
        assertEquals("the uploaded record is deleted, the one kept offline stays", "000000000600",
                CardApp.newestOfflineAmount());
    }
}
