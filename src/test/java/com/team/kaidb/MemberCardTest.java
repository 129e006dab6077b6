/*
 * Tests paying by member card and topping a card up, against the stub server's card balances and
 * funds flows. memCost and recharge reach each screen through a real login via HomeTest, and pay
 * fills card and password and confirms. The recharge path reuses QrSaleTest's scan and payment,
 * and every test ends by waiting through QrSaleTest for the QR pay screen's polling. The last test
 * opens both card screens directly to check the scan key.
 */
package com.team.kaidb;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.team.kaidb.act.Activity2CodePay;
import com.team.kaidb.act.ActivityHome;
import com.team.kaidb.act.ActivityMemCost;
import com.team.kaidb.act.ActivityMemRecharge;
import com.team.kaidb.act.ActivityPaySuccessCode;
import com.team.kaidb.act.ActivityPaySuccessVip;
import com.team.kaidb.act.CustomScannerActivity;
import com.team.kaidb.customview.LabelInputView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import stubs.AppRunner;
import stubs.MerchantPayServer;

import static android.os.Looper.getMainLooper;
import static com.team.kaidb.HomeTest.type;
import static com.team.kaidb.QrSaleTest.fields;
import static com.team.kaidb.QrSaleTest.receiptLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberCardTest extends AppRunner {

    static LabelInputView field(Activity activity, int id) {
        return (LabelInputView) activity.findViewById(id);
    }

    /** Logs in, types 12.5 on home's keypad and presses the member-card key. */
    static ActivityMemCost memCost() {
        ActivityHome home = HomeTest.home();
        type(home, "12.5");
        click(home, R.id.textView_col04_2);
        // The amount 12.5 reaches the cost screen from home's keypad.
        return (ActivityMemCost) next(5000);
    }

    static void pay(ActivityMemCost cost, String cardNo, String password) {
        field(cost, R.id.input_no_cost).setText(cardNo);
        field(cost, R.id.input_pass_cost).setText(password);
        click(cost, R.id.button_ok);
    }

    /** Logs in and chooses 用户充值 in home's menu. */
    static ActivityMemRecharge recharge() {
        return HomeTest.menu(R.id.textView_menu1, ActivityMemRecharge.class).get();
    }

    @After
    public void awaitPollingEnd() {
        QrSaleTest.awaitPollingEnd(Activity2CodePay.class);
    }

    @Test
    public void cardPaymentTakesAmountOffBalanceRecordsFlowAndShowsReceipt() {
        ActivityMemCost cost = memCost();
        assertEquals("12.5", field(cost, R.id.input_total_cost).getText());
        pay(cost, "8800001", "666666");
        Activity receipt = next(5000);
        assertTrue(receipt instanceof ActivityPaySuccessVip);
        assertTrue(cost.isFinishing());
        // BigDecimal.equals also compares scale, so the stub must report 87.50 and not 87.5; the
        // receipt below shows 87.5.
        assertEquals(new BigDecimal("87.50"), MerchantPayServer.balance("8800001"));
        Map<String, String> flow = MerchantPayServer.fundsFlows.get(0);
        String no = flow.get("mchOrderNo");
        // VIP plus 29 digits makes a 32-character order number, the same length as WXVIP plus 27
        // digits for a recharge.
        assertTrue(no, no.matches("VIP\\d{29}"));
        assertEquals(List.of("mc", "8800001", "12.5", "87.50", "10001"), fields(flow, "payType", "cardNo", "payMoney", "leftTotal", "mchId"));
        assertTrue(visibleTexts(receipt).containsAll(List.of("支付成功", "12.5", "87.5", no)));
        // opType 2 marks this payment in the receipt log; a recharge is logged as 3.
        assertEquals(List.of("2", "mc", "12.5"), fields(receiptLog(), "opType", "payType", "opMoney"));
        click(receipt, R.id.button_back);
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void wrongPasswordOrShortBalanceShowsServerInfoAndTakesNothing() {
        ActivityMemCost cost = memCost();
        pay(cost, "8800001", "000000");
        assertTrue(idleUntil(5000, () -> "卡号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password stops before the pay request.
        assertNull(call("vipPay.action"));
        pay(cost, "8800002", "888888");
        assertTrue(idleUntil(5000, () -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        // Card 8800002 holds 5.00, less than 12.5, so its balance and the flow list stay
        // unchanged.
        assertEquals(new BigDecimal("5.00"), MerchantPayServer.balance("8800002"));
        assertTrue(MerchantPayServer.fundsFlows.isEmpty());
        assertNull(next(0));
        // The back key still closes the cost screen after both failures.
        click(cost, R.id.button_back);
        assertTrue(cost.isFinishing());
    }

    @Test
    public void rechargeByQrAddsPaidAmountToCardAndShowsReceipt() throws Exception {
        ActivityMemRecharge recharge = recharge();
        field(recharge, R.id.labelInputView_card).setText("8800002");
        type(recharge, "50");
        click(recharge, R.id.textView_col01);
        Activity qr = next(5000);
        assertTrue(qr instanceof Activity2CodePay);
        String no = call("weiXinPay.action").get("mchOrderNo");
        assertTrue(no, no.matches("WXVIP\\d{27}"));
        // The 50 typed is shown as 50.0.
        assertTrue(visibleTexts(qr).containsAll(List.of("充值金额为", "50.0")));

        QrSaleTest.scanAndPay(qr);
        Activity receipt = next(5000);
        assertTrue(receipt instanceof ActivityPaySuccessCode);
        assertTrue(qr.isFinishing());
        assertTrue(visibleTexts(receipt).containsAll(List.of("充值成功", "50.0", no)));
        // The 5.00 on the card plus the 50 paid gives 55.00.
        assertEquals(new BigDecimal("55.00"), MerchantPayServer.balance("8800002"));
        assertEquals(List.of("weixinrec", "8800002", "50.0", no, MerchantPayServer.orders.get(no).transactionId),
                fields(MerchantPayServer.fundsFlows.get(0), "payType", "cardNo", "payMoney", "mchOrderNo", "thirdOrderNo"));
        assertEquals(List.of("3", "mc", "50.0"), fields(receiptLog(), "opType", "payType", "opMoney"));
    }

    @Test
    public void rechargeWithoutCardNumberStartsNothingAndCancelKeyCloses() {
        ActivityMemRecharge recharge = recharge();
        // The recharge screen hides the member-card key.
        assertFalse(recharge.findViewById(R.id.textView_col04_2).isShown());
        type(recharge, "5");
        click(recharge, R.id.textView_col01);
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        idleUntil(300, () -> false);
        assertNull(call("weiXinPay.action"));
        assertNull(next(0));
        // Here col04_1 is the cancel key and closes the screen.
        click(recharge, R.id.textView_col04_1);
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void scannedCardNumberLandsInCardFieldOnBothScreens() {
        // Opened directly with the total extra, without logging in.
        Activity cost = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMemCost.class).putExtra("total", "12.5"));
        Activity recharge = start(ActivityMemRecharge.class);
        for (Activity screen : List.of(cost, recharge)) {
            LabelInputView card = field(screen, screen == cost ? R.id.input_no_cost : R.id.labelInputView_card);
            click(screen, R.id.textView_sao);
            ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
            // The intent the scanner returns for a read code.
            shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                    .putExtra(Intents.Scan.RESULT, "8800001").putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
            // Idling lets the result be handled before the field is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("8800001", card.getText());

            click(screen, R.id.textView_sao);
            // A cancelled scan comes back with no data intent.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            shadowOf(getMainLooper()).idle();
            assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
            // The field keeps the number read before.
            assertEquals("8800001", card.getText());
        }
        // One toast per screen, from the cancelled scans only; successful reads show none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
