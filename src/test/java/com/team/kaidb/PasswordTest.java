/*
 * Drives the password-change screen through its UI. change() opens the screen from the home menu,
 * types the old password and the new one twice, and presses OK. Each test then checks the toasts,
 * which requests reached the server and which screen follows. One test changes the password and
 * then logs in with the new one and with the old one. The other tries empty, mismatched and
 * wrong-old input, and expects the screen to stay open each time.
 */
package com.team.kaidb;

import android.app.Activity;

import com.team.kaidb.act.ActivityCancelSuccess;
import com.team.kaidb.act.ActivityHome;
import com.team.kaidb.act.ActivityModPass;
import com.team.kaidb.customview.LabelInputView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppRunner {

    /** Opens 修改密码 from home's menu, fills old, new and repeated password and taps 确定. */
    static ActivityModPass change(String old, String first, String second) {
        ActivityModPass mod = HomeTest.menu(R.id.textView_menu3, ActivityModPass.class).get();
        ((LabelInputView) mod.findViewById(R.id.input_pass_01)).setText(old);
        ((LabelInputView) mod.findViewById(R.id.input_pass_02)).setText(first);
        ((LabelInputView) mod.findViewById(R.id.input_pass_03)).setText(second);
        click(mod, R.id.button_ok);
        return mod;
    }

    @Test
    public void newPasswordLogsInOldOneNot() {
        // The new password holds &, =, + and %, so the later login with it succeeds only if these
        // characters reach the server unaltered.
        ActivityModPass mod = change("123456", "6&6=6+6%6", "6&6=6+6%6");
        assertTrue(visibleTexts(mod).contains("张三"));
        // next waits up to 5000 ms for the next started screen; with no wait, as at the end, it
        // must give null when no screen was started.
        Activity done = next(5000);
        assertTrue(done instanceof ActivityCancelSuccess);
        assertTrue(visibleTexts(done).contains("修改密码成功!"));
        assertTrue(mod.isFinishing());

        LoginTest.fillLogin("10001", "001", "6&6=6+6%6", false);
        assertTrue(next(5000) instanceof ActivityHome);
        LoginTest.fillLogin("10001", "001", "123456", false);
        assertTrue(idleUntil(5000, () -> "商户号、收银员号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(next(0));
    }

    @Test
    public void emptyOrDifferentNewPasswordsOrWrongOldOneStay() {
        ActivityModPass mod = change("123456", "", "");
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        ((LabelInputView) mod.findViewById(R.id.input_pass_02)).setText("666666");
        ((LabelInputView) mod.findViewById(R.id.input_pass_03)).setText("666667");
        click(mod, R.id.button_ok);
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        // This only waits 300 ms, so that any request sent in the mismatch case would have arrived
        // before call is checked.
        idleUntil(300, () -> false);
        assertNull(call("updatePassword.action"));

        ((LabelInputView) mod.findViewById(R.id.input_pass_01)).setText("000000");
        ((LabelInputView) mod.findViewById(R.id.input_pass_03)).setText("666666");
        click(mod, R.id.button_ok);
        assertTrue(idleUntil(5000, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(next(0));
        assertFalse(mod.isFinishing());
    }
}
