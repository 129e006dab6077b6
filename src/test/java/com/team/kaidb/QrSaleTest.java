/*
 * Tests the WeChat QR sale. sell() types 12.5 on the home keypad, presses the WeChat key and
 * builds the QR screen from the intent that key starts. The tests then check the request the app
 * sent to weiXinPay.action, the polling of queryResult.action, and what a payment, a back press or
 * a failed request leads to. scanAndPay stands in for the customer: it decodes the shown QR image
 * with ZXing and opens its URL, after which the receipt screen is expected. The QR screen polls on
 * its own thread, so awaitPollingEnd runs after each test to keep stray requests out of the next
 * one.
 */
package com.team.kaidb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.team.kaidb.act.Activity2CodeHome;
import com.team.kaidb.act.ActivityHome;
import com.team.kaidb.act.ActivityPaySuccessCode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.AppRunner;
import stubs.MerchantPayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrSaleTest extends AppRunner {

    /** Types 12.5 on home's keypad, presses the WeChat key and opens the QR screen it starts. */
    static ActivityController<Activity2CodeHome> sell() {
        ActivityHome home = HomeTest.home();
        HomeTest.type(home, "12.5");
        click(home, R.id.textView_col01);
        // Robolectric only records a started intent, so the QR screen is built and set up here
        // from it; the 5000 ms wait covers the request the key sends first.
        Intent qr = started(5000);
        assertNotNull(qr);
        return Robolectric.buildActivity(Activity2CodeHome.class, qr).setup();
    }

    static List<String> fields(Map<String, String> record, String... names) {
        // Values come back in the order of names. A name the record lacks gives null in the list,
        // which Stream.toList allows, so a missing field fails the comparison instead of throwing.
        return Arrays.stream(names).map(record::get).toList();
    }

    /** Waits for the receipt's merchant log entry (the one after the login's). */
    static Map<String, String> receiptLog() {
        // Entry 0 is the login's, so a size of two means the receipt's entry has been logged.
        assertTrue(idleUntil(5000, () -> MerchantPayServer.mchCaLogs.size() == 2));
        return MerchantPayServer.mchCaLogs.get(1);
    }

    /** Lets the QR screen's polling thread end, so that it sends nothing into the next test. */
    static void awaitPollingEnd(Class<? extends Activity> screen) {
        // A thread still running the screen's code has a frame naming its class in its stack. The
        // wait gives up after 5000 ms without failing the test.
        idleUntil(5000, () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(screen.getName())));
    }

    @After
    public void awaitPollingEnd() {
        awaitPollingEnd(Activity2CodeHome.class);
    }

    /** The customer's phone scans the QR code the screen shows and opens its address. */
    static void scanAndPay(Activity qr) throws Exception {
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // This gets the ARGB pixels row by row, the layout RGBLuminanceSource takes.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The GET alone counts as the payment; the reply is closed unread.
        new URL(url).openStream().close();
    }

    @Test
    public void saleShowsQrPollsAndOnPaymentRecordsFlowAndReceipt() throws Exception {
        Activity qr = sell().get();
        Map<String, String> pay = call("weiXinPay.action");
        String no = pay.get("mchOrderNo");
        // The number must be WX followed by 30 digits; if it is not, the failure message shows the
        // number.
        assertTrue(no, no.matches("WX\\d{30}"));
        assertEquals(List.of("WX10001", "12.5", "10001"), fields(pay, "weiXinMchId", "payMoney", "mchCaId"));
        assertTrue(visibleTexts(qr).containsAll(List.of("付款金额为", "12.5")));
        // The icon is checked by the resource it was created from, which must be the WeChat one.
        assertEquals(R.drawable.icon_pay_wx, shadowOf(((ImageView) qr.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // Polling has reached the server at least once, and while the order is unpaid no screen
        // follows within 300 ms.
        assertTrue(idleUntil(5000, () -> call("queryResult.action") != null));
        assertNull(next(300));

        scanAndPay(qr);

        Activity receipt = next(5000);
        assertTrue(receipt instanceof ActivityPaySuccessCode);
        assertTrue(qr.isFinishing());
        // Orders are keyed by merchant order number. BigDecimal.equals compares scale too, so the
        // server must hold exactly 12.5, not 12.50.
        MerchantPayServer.Order order = MerchantPayServer.orders.get(no);
        assertEquals(new BigDecimal("12.5"), order.payMoney);
        assertTrue(visibleTexts(receipt).containsAll(List.of("消费成功", "12.5", order.transactionId)));
        Map<String, String> flow = MerchantPayServer.fundsFlows.get(0);
        assertEquals(List.of("weixin", no, order.transactionId, "12.5", "10001"),
                fields(flow, "payType", "mchOrderNo", "thirdOrderNo", "payMoney", "mchId"));
        assertEquals(List.of("2", "weixin", "12.5"), fields(receiptLog(), "opType", "payType", "opMoney"));
    }

    @Test
    public void leavingBeforePaymentClosesOrder() {
        ActivityController<Activity2CodeHome> qr = sell();
        MerchantPayServer.Order order = MerchantPayServer.orders.get(call("weiXinPay.action").get("mchOrderNo"));
        click(qr.get(), R.id.button_back);
        assertTrue(idleUntil(5000, () -> qr.get().isFinishing()));
        // Going back before payment must have closed the order on the server.
        assertTrue(order.closed);
        // Takes the finished screen through its remaining lifecycle steps.
        qr.pause().stop().destroy();
    }

    @Test
    public void emptyCodeUrlOrFailedRequestToastsAndKeepsWeChatKey() {
        // Merchant 10002's WeChat reply carries an empty code URL, so pressing 8 and then the
        // WeChat key gives the empty-data toast and no QR screen.
        ActivityHome home = HomeTest.home("10002", "001", "111111");
        click(home, R.id.textView_number_8);
        click(home, R.id.textView_col01);
        assertTrue(idleUntil(5000, () -> "获取数据为空".equals(ShadowToast.getTextOfLatestToast())));
        // The key is clickable again after each failure, so the sale can be retried.
        assertTrue(home.findViewById(R.id.textView_col01).isClickable());

        // With the server stopped, the request itself fails and the generic failure toast shows.
        MerchantPayServer.stop();
        click(home, R.id.textView_col01);
        assertTrue(idleUntil(5000, () -> "失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(home.findViewById(R.id.textView_col01).isClickable());
        assertNull(next(0));
    }
}
