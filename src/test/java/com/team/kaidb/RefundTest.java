/*
 * Tests refunding a WeChat sale from the refund screen. sale() registers orders on the
 * MerchantPayServer stub by hand, with direct GETs in the order the backend would learn of them.
 * orderList opens the order picker from the number field's label, and rows reads its entries. The
 * tests pick an order and refund it. They then check the refusals for an empty number, an unlisted
 * number and an order WeChat does not know, and a refund request that fails because the server
 * goes down after the order query.
 */
package com.team.kaidb;

import android.app.Activity;
import android.widget.ListView;

import com.team.kaidb.act.ActivityCancelPay;
import com.team.kaidb.act.ActivityCancelSuccess;
import com.team.kaidb.act.ActivityOrderForm;
import com.team.kaidb.customview.LabelInputView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import stubs.AppRunner;
import stubs.MerchantPayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefundTest extends AppRunner {

    /** The picked order is static in the app; a fresh process starts without one. */
    @Before
    public void noPickedOrder() {
        ActivityCancelPay.fundsFlowMap = null;
    }

    static void get(String action) throws IOException {
        // The request is a GET to the stub server's app path, with the reply closed unread; a
        // failed connection surfaces as the declared IOException.
        new URL("http://www.merchant-pay.example/app/" + action).openStream().close();
    }

    /** A WeChat sale of 12.5 at 10001 as the backend learns of it: order, customer's payment, funds flow. */
    static void sale(String no, String time) throws IOException {
        get("weiXinPay.action?weiXinMchId=WX10001&payMoney=12.5&mchOrderNo=" + no);
        get("scanPay.action?mchOrderNo=" + no);
        get("addFundsFlow.action?mchId=10001&mchCaId=001&payType=weixin&payMoney=12.5&opDateTime=" + time
                + "&mchOrderNo=" + no + "&thirdOrderNo=" + MerchantPayServer.orders.get(no).transactionId);
    }

    /** Taps the order field's label and waits until the order list it opens is filled. */
    static Activity orderList(LabelInputView no) {
        no.findViewById(R.id.textView_label).performClick();
        Activity list = next(5000);
        assertTrue(list instanceof ActivityOrderForm);
        // A null adapter means the list has not been filled yet, so this waits for the order data
        // to arrive.
        assertTrue(idleUntil(5000, () -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != null));
        return list;
    }

    /** The order list's row texts, top to bottom. */
    static List<String> rows(Activity list) {
        // Keeps only the texts that contain a colon, as each row's number, date and amount labels
        // do.
        return visibleTexts(list).stream().filter(text -> text.contains(":")).collect(Collectors.toList());
    }

    @Test
    public void pickedOrderIsRefundedAndLeavesList() throws IOException {
        // Two sales an hour apart; the list must show the later one, WX2, first.
        sale("WX1", "2024-05-01+10:00:00");
        sale("WX2", "2024-05-01+11:00:00");
        ActivityController<ActivityCancelPay> cancel = HomeTest.menu(R.id.textView_menu2, ActivityCancelPay.class);
        LabelInputView no = cancel.get().findViewById(R.id.labelInputView_no);
        Activity list = orderList(no);
        // The list now covers the refund screen, so that screen is paused and stopped, as Android
        // would do while the list is in front.
        cancel.pause().stop();
        assertEquals(List.of("商户订单编号:WX2", "日期:2024-05-01 11:00:00", "金额:12.5元", "商户订单编号:WX1", "日期:2024-05-01 10:00:00", "金额:12.5元"),
                rows(list));
        // Row 1 is the second order, WX1.
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(1);
        assertTrue(list.isFinishing());
        // Once back in front, the refund screen must show the number picked on the list.
        cancel.restart().resume();
        assertEquals("WX1", no.getText());

        click(cancel.get(), R.id.button_ok);
        Activity done = next(5000);
        assertTrue(done instanceof ActivityCancelSuccess);
        assertTrue(visibleTexts(done).contains("撤销支付成功!"));
        assertTrue(cancel.get().isFinishing());
        assertTrue(MerchantPayServer.orders.get("WX1").refunded);
        assertFalse(MerchantPayServer.orders.get("WX2").refunded);
        // A fresh refund screen's list must leave out the refunded WX1.
        assertEquals(List.of("商户订单编号:WX2", "日期:2024-05-01 11:00:00", "金额:12.5元"),
                rows(orderList(start(ActivityCancelPay.class).findViewById(R.id.labelInputView_no))));
    }

    @Test
    public void emptyNumberRefusedRefundAndFailedRequest() throws Exception {
        ActivityCancelPay cancel = HomeTest.menu(R.id.textView_menu2, ActivityCancelPay.class).get();
        click(cancel, R.id.button_ok);
        assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
        // This waits 300 ms, so that a request, if one were sent, would have arrived before the
        // check that no order list was asked for.
        idleUntil(300, () -> false);
        assertNull(call("orderForm.action"));

        // A funds flow whose order WeChat does not know.
        get("addFundsFlow.action?mchId=10001&mchCaId=001&payType=weixin&payMoney=8&mchOrderNo=WX404");
        // A number that no listed order has (one refunded already leaves the list).
        ((LabelInputView) cancel.findViewById(R.id.labelInputView_no)).setText("WX405");
        // WX405 is in no listed order, so the app refuses it before any refund request.
        click(cancel, R.id.button_ok);
        assertTrue(idleUntil(5000, () -> "不存在此单号".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(call("revocationPay.action"));
        ((LabelInputView) cancel.findViewById(R.id.labelInputView_no)).setText("WX404");
        // WX404 is listed through its funds flow, but WeChat has no such order, so the refund is
        // refused and the screen stays open.
        click(cancel, R.id.button_ok);
        assertTrue(idleUntil(5000, () -> "订单不存在或未支付".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cancel.isFinishing());

        // The order query is answered, then the network goes down before the refund request.
        click(cancel, R.id.button_ok);
        // Waits, up to 5000 ms in 20 ms steps, until the main looper has work, which is the answer
        // to the order query. Stopping the server at that point makes only the following refund
        // request fail.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MerchantPayServer.stop();
        // A failed refund opens the same result screen class, showing the failure text; its cancel
        // button closes it.
        Activity failed = next(5000);
        assertTrue(failed instanceof ActivityCancelSuccess);
        assertTrue(visibleTexts(failed).contains("撤销支付失败!"));
        click(failed, R.id.button_cancel);
        assertTrue(failed.isFinishing());
    }
}
