/*
 * Drives MemberShip's HTTP calls against the AcquirerHost services the way the app does. Each call
 * gets a fresh Answer listener, and reply waits until that listener has a result, checks it, and
 * returns the reply object. One test makes a sale and then logs in, queries the trace and last
 * trace, verifies a manager, sends a position and an idea, and changes the password. Another
 * parses the merchant quota with Quato. A third covers a wrong password, a rejected position, and
 * URLs with nothing behind them. AcquirerHost is started before each test, and the ORMLite helper
 * is cleared after it.
 */
package com.norvedex.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static norvedex.CardApp.signed;

import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.LastQuertTraceReponse;
import com.norvedex.listener.LastFlowingListener;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.membership.dao.MemberShip.RequestResult;
import com.norvedex.membership.model.CommonResponse;
import com.norvedex.membership.model.LoginRequest;
import com.norvedex.membership.model.LoginResponse;
import com.norvedex.membership.model.ManagerVerifyRequest;
import com.norvedex.membership.model.ModifyPasswordRequest;
import com.norvedex.membership.model.PositionRequest;
import com.norvedex.membership.model.QueryMerchantInfoResponse;
import com.norvedex.membership.model.QueryTraceRequest;
import com.norvedex.membership.model.QueryTraceResponse;
import com.norvedex.trade.ConsumeTrade;
import com.norvedex.utils.AIPMembershipEncryptUtil;
import com.norvedex.utils.APKUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import norvedex.AcquirerHost;
import norvedex.CardApp;
import norvedex.SmartService;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class MemberShipTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own MemberShip
     * on the Robolectric application.
     */
    private final MemberShip memberShip = new MemberShip(RuntimeEnvironment.getApplication());
    /**
     * The listener of the latest call. reply reads only this field, so only one call may be
     * outstanding at a time.
     */
    private Answer answer;

    /** The app's listener for any membership call: keeps the result and the reply. */
    private static final class Answer implements MemberShip.RequestLoginListener,
            MemberShip.RequestModifyPassowordListener, MemberShip.RequestQuerryTraceListener,
            MemberShip.RequestManagerVerifyListener, MemberShip.SendPositionResultListener,
            MemberShip.SendIdeaListener, MemberShip.RequestMerchantInfoListener, LastFlowingListener {
        /**
         * volatile because the listener may run on another thread than the one polling in reply.
         * set writes result last, so once result is non-null the reply written before it is
         * visible as well.
         */
        volatile RequestResult result;
        Object reply;

        private void set(RequestResult result, Object reply) {
            this.reply = reply;
            this.result = result;
        }

        public void onRequestLogin(RequestResult r, LoginResponse resp) { set(r, resp); }
        /**
         * onOpenFail and onError record nothing. A call that ends through either one leaves result
         * null, so reply's wait never sees a result for it.
         */
        public void onOpenFail() { }
        public void onError(int errorCode, String errmsg) { }
        public void onRequestModifyPassword(RequestResult r, CommonResponse resp) { set(r, resp); }
        public void onRequestQuerryTrace(RequestResult r, QueryTraceResponse resp) { set(r, resp); }
        public void onRequestManagerVerify(RequestResult r, CommonResponse resp) { set(r, resp); }
        public void onSendPositionResult(RequestResult r) { set(r, null); }
        /**
         * This callback carries no result code, so it is recorded as success, with the raw reply
         * text as the reply.
         */
        public void onSendIdeaResult(String resp) { set(RequestResult.REQUEST_SUCCESS, resp); }
        public void onRequestQueryMerchant(RequestResult r, QueryMerchantInfoResponse resp) { set(r, resp); }
        public void onLastFlowingResult(RequestResult r, LastQuertTraceReponse resp) { set(r, resp); }
    }

    @Before
    public void startServices() throws Exception {
        AcquirerHost.start();
    }

    @After
    public void releaseDb() {
        // OpenHelperManager keeps its helper in a static field, which outlives this test's
        // Robolectric application. Resetting it keeps that helper from reaching the next test.
        OpenHelperManager.setHelper(null);
    }

    private Answer listener() {
        // Replacing answer before each call makes reply wait for this call's result instead of
        // seeing the previous call's.
        return answer = new Answer();
    }

    /** The reply of the last call, once its listener got it. */
    @SuppressWarnings("unchecked")
    private <T> T reply(RequestResult expected) throws Exception {
        // Waits through CardApp.idleUntil until the current listener holds a result, then compares
        // that result with the one the caller expects.
        CardApp.idleUntil(() -> answer.result != null);
        assertEquals(expected, answer.result);
        // Unchecked cast: the caller picks T to match the callback it expects, such as
        // LoginResponse for doLogin. A wrong choice fails with ClassCastException where the caller
        // assigns the value.
        return (T) answer.reply;
    }

    private LoginResponse login(String user, String password) throws Exception {
        memberShip.doLogin(AipGlobalParams.LOGIN_URL, signed(new LoginRequest(), user, password), listener());
        // A login refused for its password still arrives as REQUEST_SUCCESS, with the refusal in
        // getFailMesg, as the wrong-password test shows.
        return reply(RequestResult.REQUEST_SUCCESS);
    }

    @Test
    public void servicesAnswerTheUserFromTheirData() throws Exception {
        // A 20.00 sale made for member cashier02 gives the trace queries below a record to find.
        // Its retrieval reference number is what the trace row must carry.
        ConsumeTrade sale = CardApp.consume(RuntimeEnvironment.getApplication(), "20.00", AipGlobalParams.TRADEPORT);
        sale.setMember_no("cashier02");
        String reference = CardApp.run(sale).result.getRetriRefNumber();

        LoginResponse login = login("cashier02", "222222");
        // A null fail message means the login was accepted. The reply then carries the merchant
        // and terminal codes the services hold for cashier02.
        assertNull(login.getFailMesg());
        assertEquals("898310058120001", login.getMchtCd());
        assertEquals("10000001", login.getTermCd());

        memberShip.queryTrace(AipGlobalParams.QUERY_URL, signed(new QueryTraceRequest(), "cashier02", "222222"), listener());
        QueryTraceResponse trace = reply(RequestResult.REQUEST_SUCCESS);
        // A count of 1, and a first row whose trace number equals the sale's reference, tie the
        // answer to that sale. The summary amount comes back as the Double 20.0.
        assertEquals(Integer.valueOf(1), trace.getCount());
        assertEquals(reference, trace.getRows().get(0).getSysTraceNum());
        assertEquals(Double.valueOf(20.0), trace.getModel().getXfamount());

        memberShip.qursyLastTrace(AipGlobalParams.LATTRACE_URL, signed(new QueryTraceRequest(), "cashier02", "222222"), listener());
        LastQuertTraceReponse last = reply(RequestResult.REQUEST_SUCCESS);
        // The last-trace details give the amount as the text 20.00, unlike the Double in the trace
        // summary.
        assertEquals("20.00", last.getDetails().getAmount());

        // Manager verification uses another account. A null fail message in the CommonResponse
        // means it passed.
        memberShip.managerVerify(AipGlobalParams.VERIFY_MANAGER_URL, signed(new ManagerVerifyRequest(), "manager01", "888888"), listener());
        assertNull(this.<CommonResponse>reply(RequestResult.REQUEST_SUCCESS).getFailMesg());

        PositionRequest position = new PositionRequest();
        // With transtype set, the position is accepted. The bare PositionRequest in the failure
        // test ends as REQUEST_FAILED instead.
        position.setTranstype("02");
        memberShip.sendPosition(AipGlobalParams.POSITION_URL, position, listener());
        reply(RequestResult.REQUEST_SUCCESS);

        // The user name goes in the query string and the advice text is sent separately. The
        // newest advice stored on SmartService must equal that text exactly, space and Chinese
        // characters included.
        memberShip.sendIdea(AipGlobalParams.SENDIDEAURL + "?PUserName=cashier02", "打印 卡纸", listener());
        assertEquals("{\"success\":true}", reply(RequestResult.REQUEST_SUCCESS));
        assertEquals("打印 卡纸", SmartService.advices().get(SmartService.advices().size() - 1).get("PAdvice"));

        ModifyPasswordRequest modify = signed(new ModifyPasswordRequest(), "cashier02", "222222");
        // The new password is signed with the public key taken from the app certificate. The login
        // that follows with 333333 shows the change took effect on the server.
        modify.setNewpassword(AIPMembershipEncryptUtil.Sign("333333", APKUtil.getAPPPublicKey(CardApp.appCertificate())));
        memberShip.modifyPassword(AipGlobalParams.CONFIG_PASSWORD_URL, modify, listener());
        assertNull(this.<CommonResponse>reply(RequestResult.REQUEST_SUCCESS).getFailMesg());
        assertNull(login("cashier02", "333333").getFailMesg());
    }

    @Test
    public void merchantQuotaIsParsedByQuato() throws Exception {
        // The merchant-info request reuses a LoginRequest signed for cashier01.
        memberShip.queryMerchantInfo(AipGlobalParams.MERCHANTINFO_URL, signed(new LoginRequest(), "cashier01", "111111"), listener());
        QueryMerchantInfoResponse merchant = reply(RequestResult.REQUEST_SUCCESS);
        // Quato.analysis fills the static quatoMap from the quota text, keyed by the Quato
        // constants. For example, TRADITION_BC maps to 50000 and CREDIT_CARD_PAY_BC to 0.
        Quato.analysis(merchant.getQuato());
        assertEquals("50000", Quato.quatoMap.get(Quato.TRADITION_BC));
        assertEquals("3000", Quato.quatoMap.get(Quato.TAXI_PAY_BC));
        assertEquals("0", Quato.quatoMap.get(Quato.CREDIT_CARD_PAY_BC));
    }

    @Test
    public void wrongPasswordIsRefusedAndFailuresReported() throws Exception {
        // A wrong password is still a successful exchange; the refusal is the reply's fail
        // message.
        assertEquals("用户名或密码错误", login("cashier01", "000000").getFailMesg());

        memberShip.sendPosition(AipGlobalParams.POSITION_URL, new PositionRequest(), listener());
        reply(RequestResult.REQUEST_FAILED);
        // A URL on CardApp.closedPort() ends as REQUEST_FAILED with a null reply. The same holds
        // for qursyLastTrace below.
        memberShip.doLogin("http://127.0.0.1:" + CardApp.closedPort() + AipGlobalParams.SMART_LOGIN,
                signed(new LoginRequest(), "cashier01", "111111"), listener());
        assertNull(reply(RequestResult.REQUEST_FAILED));
        memberShip.qursyLastTrace("http://127.0.0.1:" + CardApp.closedPort() + AipGlobalParams.SMART_LASTTRACE,
                signed(new QueryTraceRequest(), "cashier01", "111111"), listener());
        assertNull(reply(RequestResult.REQUEST_FAILED));

        QueryTraceResponse nullCount = new QueryTraceResponse();
        // Parses a reply directly: a JSON null count stays null rather than becoming 0, and the
        // fail message is still read.
        nullCount.parseFromResponseStr("{\"count\":null,\"failMesg\":\"无记录\"}");
        assertNull(nullCount.getCount());
        assertEquals("无记录", nullCount.getFailMesg());
    }
}
