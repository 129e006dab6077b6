/*
 * Checks the application class under Robolectric. The running Application must be the one
 * AipApplication.getInstance returns. A back-key press in ExitApp must ask for confirmation, and
 * must finish the activity and kill the process only after the positive button is pressed. GetIp
 * must report a non-loopback address that belongs to an interface of this machine.
 */
package com.norvedex.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.norvedex.utils.GetIp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetAddress;
import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class AipApplicationTest {

    /**
     * Sends a back-key down event to ExitApp and returns the dialog it showed, after checking that
     * it is visible and carries the exit question.
     */
    private static AlertDialog exitDialog(Activity activity) {
        AipApplication.ExitApp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void appIsTheInstanceAndAsksBeforeExit() {
        assertSame(RuntimeEnvironment.getApplication(), AipApplication.getInstance());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        exitDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Button clicks may post work to the main looper. Idling runs that work before the
        // finishing state is read, so a deferred finish is not missed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The positive choice also kills the current process. ShadowProcess records the kill
        // instead of carrying it out, so the test can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void hostIpIsANonLoopbackAddressOfThisMachine() throws Exception {
        // getByName parses a literal address without a lookup, and resolves a host name otherwise;
        // either way the result is checked against this machine's interfaces.
        InetAddress address = InetAddress.getByName(new GetIp().GetHostIP());
        assertFalse(address.isLoopbackAddress());
        // getByInetAddress returns null when no local interface has the address, so a non-null
        // result ties the address to this machine.
        assertNotNull(NetworkInterface.getByInetAddress(address));
    }
}
