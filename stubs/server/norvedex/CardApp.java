// Stand-in for the app that calls the card library: it hands a trade the host address, the key store
// and the reader, answers the trade's requests as its screens would (a signature with no printable
// image, the receipt phone number, paper loaded) and waits for the trade's result.
package norvedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.TradeInfoForSign;
import com.norvedex.core.model.TradeResult;
import com.norvedex.trade.BaseTrade;
import com.norvedex.trade.ConsumeTrade;
import com.norvedex.trade.TradeInterfaces;
import com.norvedex.utils.ByteUtils;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class CardApp {

    /** The key store has no password protection, so any password opens it. */
    public static final String PASSWORD = "123456";
    public static final String RECEIPT_PHONE = "13800138000";

    /** What the app got from a trade. */
    public static final class Outcome {
        public TradeResult result;
        public boolean failed;
    }

    private CardApp() {
    }

    /** The key store as the library takes it: the hex text of the file. */
    public static String certificate() throws Exception {
        return ByteUtils.byte2hex(AcquirerHost.resource("trust.p12"));
    }

    /** The app's certificate (DER), whose public key encrypts what it sends the membership service. */
    public static byte[] appCertificate() throws Exception {
        return AcquirerHost.resource("app.cer");
    }

    public static ConsumeTrade consume(Context context, String amount, int port) throws Exception {
        ConsumeTrade trade = new ConsumeTrade(AipGlobalParams.TRADEIP, port, certificate(), PASSWORD, 60 * 1000,
                new AIPDeviceInfo("M35"), context, new Handler(Looper.getMainLooper()));
        trade.setTradeType(AipGlobalParams.CONSUME);
        trade.setBusinessCode(AipGlobalParams.TRADITION_BUSINESS_CODE);
        trade.setAmount(amount);
        return trade;
    }

    /** Runs a card sale against the host replacement. */
    public static Outcome sale(Context context, String amount) throws Exception {
        AcquirerHost.start();
        return run(consume(context, amount, AipGlobalParams.TRADEPORT));
    }

    /** Wires the trade's handlers, starts it and waits (main looper running) for its result. */
    public static Outcome run(final BaseTrade trade) throws Exception {
        final Outcome outcome = new Outcome();
        final CountDownLatch done = new CountDownLatch(1);
        AipGlobalParams.mCurrentTrade = trade;
        trade.setRequestSignatureListener(new TradeInterfaces.SignatureHandler() {
            @Override
            public void requestSignature(TradeInterfaces.OnSignatureListener listener, TradeInfoForSign info) {
                trade.setSignJbgImage(new byte[0]);
                listener.onSignatureComplete(new byte[0]);
            }
        });
        trade.setRequestReceiptListener(new TradeInterfaces.ReceiptHandler() {
            @Override
            public void requestReceipt(TradeInterfaces.OnReceiptListener listener) {
                listener.onReceiptComplete(RECEIPT_PHONE);
            }
        });
        trade.setRequestPaperListener(new TradeInterfaces.PrintHandler() {
            @Override
            public void requestPrint() {
            }

            @Override
            public void requestPaper(TradeInterfaces.OnPutPaperListener listener) {
                listener.onPutPaperComplete();
            }
        });
        trade.setTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
            @Override
            public void onTradeResult(TradeResult tradeResult) {
                outcome.result = tradeResult;
                done.countDown();
            }

            @Override
            public void onTradeFailed(TradeResult tradeResult) {
                outcome.result = tradeResult;
                outcome.failed = true;
                done.countDown();
            }
        });
        trade.start();
        // The sale first reports the terminal's position: no location fix comes, so its 10 s wait ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no trade result");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
