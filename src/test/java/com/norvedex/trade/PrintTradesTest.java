/*
 * Prints a given trace and reprints a user's last sale through PrintTraceTrade and RePrintTrade.
 * The nested App class stands in for the app: it takes the finish result, collects the progress
 * texts and answers a paper request by clearing reader.paperOut and confirming at once. Printer
 * faults come from reader system properties, and the printed text is read back with
 * CardApp.receipt. Each test selects the M35 reader first and resets CardApp at the end.
 */
package com.norvedex.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.TraceData;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.model.QueryTraceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class PrintTradesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's side of a print: the result, the progress texts, paper put in when asked. */
    private static final class App extends CardApp.Outcome implements TradeInterfaces.OnTradeProgressListener,
            TradeInterfaces.PrintHandler {
        /**
         * The list is thread-safe and the flag volatile because the callbacks and the polling test
         * may run on different threads.
         */
        final List<String> progress = new CopyOnWriteArrayList<String>();
        volatile boolean paperAsked;

        public void onTradeProgress(String text) { progress.add(text); }
        public void requestPrint() { }

        public void requestPaper(TradeInterfaces.OnPutPaperListener listener) {
            paperAsked = true;
            // The property is cleared before confirming, so the print that follows finds paper.
            System.clearProperty("reader.paperOut");
            listener.onPutPaperComplete();
        }
    }

    @Before
    public void chooseReader() {
        AipSharedPreferences.getInstance(context).setDeviceInfo(new AIPDeviceInfo("M35"));
    }

    @After
    public void resetReader() throws Exception {
        CardApp.reset();
    }

    private App print() throws Exception {
        TraceData trace = new TraceData();
        trace.setPan("6222020200112233445");
        trace.setAmount("36.80");
        // The dashes in this date come out as slashes on the receipt.
        trace.setDate("2026-01-15");
        trace.setTime("10:20:30");
        trace.setRetriRefNum("102030000007");
        trace.setMchtCd("898310058120001");
        trace.setTermCd("10000001");
        trace.setTransType("消费");
        trace.setTransNo("000007");
        trace.setPartno("1");
        trace.setDateExpr("3012");
        App app = new App();
        PrintTraceTrade trade = new PrintTraceTrade(context, trace);
        trade.setTradeFinishListener(app);
        trade.setTradeProgressListener(app);
        trade.setRequestPaperListener(app);
        trade.openDevice();
        // openDevice starts the print, and the wait lasts until the finish listener sets a result.
        CardApp.idleUntil(() -> app.result != null);
        assertEquals(AipGlobalParams.TRACEPRINT, app.result.getTransactionType());
        return app;
    }

    private App reprint(String user, String password) throws Exception {
        App app = new App();
        RePrintTrade trade = new RePrintTrade(context);
        trade.setTradeFinishListener(app);
        trade.setTradeProgressListener(app);
        trade.setRequestPaperListener(app);
        QueryTraceRequest request = new QueryTraceRequest();
        request.setAppver(AipGlobalParams.appVersionName);
        request.setUsername(user);
        request.setPassword(password);
        request.setBuffer(CardApp.appCertificate());
        trade.getLastTrace(request);
        // A user with no trace gets the progress text 暂无流水 instead of a result, so the wait ends
        // on either.
        CardApp.idleUntil(() -> app.result != null || app.progress.contains("暂无流水"));
        return app;
    }

    @Test
    public void traceIsPrintedOnTheReader() throws Exception {
        assertEquals("00", print().result.getServerReturnCode());
        String receipt = CardApp.receipt();
        assertTrue(receipt.contains("2026/01/15 10:20:30"));
        assertTrue(receipt.contains("102030000007"));
        assertTrue(receipt.contains("000001      000007"));
        assertTrue(receipt.contains("重打印凭证(DUPLICATED)"));
    }

    @Test
    public void printerFaultsAreReportedAndPaperOutWaitsForPaper() throws Exception {
        // With reader.printer set to false the print ends with code 8E13 and its description.
        System.setProperty("reader.printer", "false");
        TradeResult noPrinter = print().result;
        assertEquals("8E13", noPrinter.getServerReturnCode());
        assertEquals(TradeErrorCode.getErrorDesc("8E13"), noPrinter.getResultDescription());

        System.clearProperty("reader.printer");
        String printOut = System.getProperty("reader.printOut");
        // The print output is pointed at the temp directory, which cannot be written as a file, so
        // printing gives 02; the earlier value is restored in finally.
        System.setProperty("reader.printOut", System.getProperty("java.io.tmpdir"));
        try {
            assertEquals("printing fails: a directory is no file", "02", print().result.getServerReturnCode());
        } finally {
            System.setProperty("reader.printOut", printOut);
        }

        // With paper out the trade asks the app for paper and still ends with 00.
        System.setProperty("reader.paperOut", "true");
        App paperOut = print();
        assertTrue(paperOut.paperAsked);
        assertEquals("00", paperOut.result.getServerReturnCode());
    }

    @Test
    public void lastSaleIsReprintedAndNoneReported() throws Exception {
        AcquirerHost.start();
        CardApp.login(context, "cashier01", "111111");
        ConsumeTrade sale = CardApp.consume(context, "12.50", AipGlobalParams.TRADEPORT);
        // The sale is tied to cashier01, so the reprint for that user finds it.
        sale.setMember_no("cashier01");
        String reference = CardApp.run(sale).result.getRetriRefNumber();

        App app = reprint("cashier01", "111111");
        assertEquals("00", app.result.getServerReturnCode());
        String receipt = CardApp.receipt();
        assertTrue(receipt.contains("重打印凭证(DUPLICATED)"));
        assertTrue(receipt.contains("622202*********3445"));
        assertTrue(receipt.contains(reference));
        assertTrue(receipt.contains("RMB 12.50"));
        assertTrue(receipt.contains("工商银行"));
        assertTrue(receipt.contains("诺维便利店(测试商户)"));

        // manager01 has made no sale here, so no trace is found.
        assertTrue(reprint("manager01", "888888").progress.contains("暂无流水"));
    }
}
