// Stand-in for the app that calls the card library: it logs its user in at the membership service and
// stores the merchant, terminal and user name for the library, hands a trade the host address, the key
// store and the reader, answers the trade's requests as its screens would (a signature with no printable
// image, the receipt phone number, paper loaded) and waits for the trade's result. For the tests it
// also reads what they check (the receipt, the host's journal, the reader's offline records), takes the
// network away and resets the reader settings.
package norvedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.TradeInfoForSign;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.membership.model.LoginRequest;
import com.norvedex.membership.model.LoginResponse;
import com.norvedex.trade.BaseTrade;
import com.norvedex.trade.ConsumeTrade;
import com.norvedex.trade.TradeInterfaces;
import com.norvedex.utils.AIPMembershipEncryptUtil;
import com.norvedex.utils.APKUtil;
import com.norvedex.utils.ByteUtils;

import java.lang.ref.Reference;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public final class CardApp {

    /** The key store has no password protection, so any password opens it. */
    public static final String PASSWORD = "123456";
    public static final String RECEIPT_PHONE = "13800138000";
    private static final String DEVICE = "M35A1000000001";

    /** What the app got from a trade (or from a reversal, through TradeListener). */
    public static class Outcome implements TradeInterfaces.OnTradeFinishListener, TradeInterfaces.TradeListener {
        public volatile TradeResult result;
        public volatile boolean failed;
        private volatile boolean done;

        @Override
        public void onTradeResult(TradeResult tradeResult) {
            result = tradeResult;
            done = true;
        }

        @Override
        public void onTradeFailed(TradeResult tradeResult) {
            result = tradeResult;
            failed = true;
            done = true;
        }

        /** Runs the main looper until the result has come. */
        public Outcome await() throws Exception {
            idleUntil(() -> done);
            return this;
        }
    }

    private static NetworkInfo network;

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

    /** A request as the app signs it: password and sign encrypted with its certificate's key. */
    public static <T extends LoginRequest> T signed(T request, String user, String password) throws Exception {
        PublicKey key = APKUtil.getAPPPublicKey(appCertificate());
        request.setAppver(AipGlobalParams.appVersionName);
        request.setUsername(user);
        request.setDevicecd(DEVICE);
        request.setPassword(AIPMembershipEncryptUtil.Sign(password, key));
        request.setSign(AIPMembershipEncryptUtil.Sign("10000|" + AipGlobalParams.appVersionName + "|" + DEVICE + "|" + user, key));
        return request;
    }

    /** Logs the user in at the membership service and stores its merchant, terminal and user name. */
    public static void login(Context context, String user, String password) throws Exception {
        final LoginResponse[] reply = new LoginResponse[1];
        MemberShip.RequestLoginListener listener = new MemberShip.RequestLoginListener() {
            @Override
            public void onRequestLogin(MemberShip.RequestResult requestResult, LoginResponse loginResp) {
                reply[0] = loginResp == null ? new LoginResponse() : loginResp;
            }

            @Override
            public void onOpenFail() {
            }

            @Override
            public void onError(int errorCode, String errmsg) {
            }
        };
        new MemberShip(context).doLogin(AipGlobalParams.LOGIN_URL, signed(new LoginRequest(), user, password), listener);
        idleUntil(() -> reply[0] != null);
        // MemberShip holds the listener weakly: it must stay reachable until the reply has come.
        Reference.reachabilityFence(listener);
        if (reply[0].getMchtCd() == null) {
            throw new AssertionError("login refused: " + reply[0].getFailMesg());
        }
        AipSharedPreferences preferences = AipSharedPreferences.getInstance(context);
        preferences.setMerchantName(reply[0].getMchtName());
        preferences.setMerchantId(reply[0].getMchtCd());
        preferences.setTerminalId(reply[0].getTermCd());
        preferences.setUserName(user);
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
        Outcome outcome = new Outcome();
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
        trade.setTradeFinishListener(outcome);
        trade.start();
        // The sale first reports the terminal's position: no location fix comes, so its 10 s wait ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return outcome.await();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clears the reader settings a test changed, the reader's offline records and the library's database helper. */
    public static void reset() throws Exception {
        for (String setting : new String[]{"card", "pan", "qpboc", "printer", "paperOut", "signPad", "signature"}) {
            System.clearProperty("reader." + setting);
        }
        AIPReaderListeners.DeleteAOfflineFlowListener ignore = new AIPReaderListeners.DeleteAOfflineFlowListener() {
            @Override
            public void onDeleteAOfflineFlowSucc() {
            }

            @Override
            public void onError(int errCode, String errDesc) {
            }
        };
        for (int n = offlineCount(); n > 0; n--) {
            reader().deleteAOfflineFlow(1, ignore);
        }
        OpenHelperManager.setHelper(null);
    }

    /** Takes the network away (up false) or gives it back, as the library sees it. */
    public static void network(Context context, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!up) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(up ? network : null);
    }

    /** A local port nothing listens on. */
    public static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** What the reader printed last. */
    public static String receipt() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("reader.printOut"))), StandardCharsets.UTF_8);
    }

    /** The first host journal entry whose key has the value, or null. */
    public static JSONObject hostEntry(String key, Object value) {
        for (JSONObject entry : AcquirerHost.journal()) {
            if (String.valueOf(value).equals(entry.getString(key))) {
                return entry;
            }
        }
        return null;
    }

    public static JSONObject lastHostEntry() {
        List<JSONObject> journal = AcquirerHost.journal();
        return journal.get(journal.size() - 1);
    }

    /** The number of contactless offline records on the reader. */
    public static int offlineCount() throws Exception {
        final Integer[] count = new Integer[1];
        reader().getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {
            @Override
            public void onGetOfflineFlowNumSucc(int flowNum) {
                count[0] = flowNum;
            }

            @Override
            public void onError(int errCode, String errDesc) {
                count[0] = -1;
            }
        });
        idleUntil(() -> count[0] != null);
        return count[0];
    }

    /** The amount of the reader's newest offline record, or null. */
    public static String newestOfflineAmount() throws Exception {
        final String[] amount = new String[1];
        final boolean[] read = new boolean[1];
        reader().readAOfflineFlow(offlineCount(), new AIPReaderListeners.ReadAOfflineFlowListener() {
            @Override
            public void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult result) {
                amount[0] = result.getAmount();
                read[0] = true;
            }

            @Override
            public void onError(int errCode, String errDesc) {
                read[0] = true;
            }
        });
        idleUntil(() -> read[0]);
        return amount[0];
    }

    private static AIPReaderInterface reader() {
        return AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();
    }
}
