/*
 * Tests the login screen against the stub merchant server. fillLogin fills the four fields and
 * presses login without waiting, and HomeTest builds its own login on it. Covered are the splash
 * hand-off, a good login and its server log entry, an empty field, a wrong password, and a saved
 * password that logs in at start until the password changes on the server.
 */
package com.team.kaidb;

import android.app.Activity;
import android.widget.CheckBox;

import com.team.kaidb.act.ActivityHome;
import com.team.kaidb.act.ActivityLogin;
import com.team.kaidb.customview.LabelInputView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.AppRunner;
import stubs.MerchantPayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppRunner {

    static ActivityLogin fillLogin(String mchId, String mchCaNo, String password, boolean save) {
        // save sets the remember checkbox; callers wait for the outcome themselves.
        ActivityLogin login = start(ActivityLogin.class);
        ((LabelInputView) login.findViewById(R.id.input_user_name)).setText(mchId);
        ((LabelInputView) login.findViewById(R.id.input_user_no)).setText(mchCaNo);
        ((LabelInputView) login.findViewById(R.id.input_user_pass)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(save);
        click(login, R.id.button_login);
        return login;
    }

    @Test
    public void freshStartMovesFromSplashToLogin() {
        Activity splash = launch();
        assertTrue(next(5000) instanceof ActivityLogin);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void goodLoginOpensHomeWithMerchantAndRecordsEntry() {
        fillLogin("10001", "001", "123456", false);
        Activity home = next(5000);
        assertTrue(home instanceof ActivityHome);
        List<String> texts = visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("商 户 名:好邻居便利店", "商 户 ID:10001", "收 银 员:张三")));
        assertTrue(idleUntil(5000, () -> !MerchantPayServer.mchCaLogs.isEmpty()));
        // The first log entry is this login's, with opType 1.
        Map<String, String> entry = MerchantPayServer.mchCaLogs.get(0);
        assertEquals(List.of("1", "10001", "001", "张三"),
                List.of(entry.get("opType"), entry.get("mchId"), entry.get("mchCaId"), entry.get("mchCaName")));
    }

    @Test
    public void emptyFieldToastsAndSendsNothing() {
        ActivityLogin login = fillLogin("10001", "001", "", false);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        // Waits the full 300 ms with a condition that never holds, giving any request time to
        // arrive before the server's call list is checked.
        idleUntil(300, () -> false);
        assertTrue(MerchantPayServer.calls.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerInfoAndStays() {
        ActivityLogin login = fillLogin("10001", "001", "000000", false);
        assertTrue(idleUntil(5000, () -> ShadowToast.shownToastCount() > 0));
        assertEquals("商户号、收银员号或密码错误", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the login screen stays open.
        assertNull(next(0));
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedPasswordLogsInAtNextStartUntilChanged() throws Exception {
        fillLogin("10001", "002", "654321", true);
        assertTrue(next(5000) instanceof ActivityHome);
        launch();
        assertTrue(next(5000) instanceof ActivityHome);
        // Two login requests: one from the form and one made at the next start with the saved
        // password.
        assertEquals(2, MerchantPayServer.calls.stream().filter(c -> c.get("action").equals("login.action")).count());

        // The password is changed on the server side only, so the saved 654321 no longer works.
        RefundTest.get("updatePassword.action?mchId=10001&mchCaNo=002&passwordOld=654321&passwordNew=111111");
        Activity splash = launch();
        // The automatic login now fails, shows the server's message and falls back to the login
        // screen.
        assertTrue(next(5000) instanceof ActivityLogin);
        assertEquals("商户号、收银员号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
