/*
 * Tests the home screen reached after login and supplies helpers other screen tests reuse: home
 * logs a cashier in and waits for the version reply, menu opens a screen from home's menu, and
 * type and amount drive and read the keypad. Tests change the stub server's reply through
 * version() before logging in, so what home shows follows that data. Covered are the update offer
 * and download, banners, keypad editing, the pay keys' checks, the menu and the two-press exit.
 */
package com.team.kaidb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.team.kaidb.act.ActivityCancelPay;
import com.team.kaidb.act.ActivityHome;
import com.team.kaidb.act.ActivityLogin;
import com.team.kaidb.act.ActivityMemRecharge;
import com.team.kaidb.act.ActivityModPass;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.response.VersionResponseBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.AppRunner;
import stubs.MerchantPayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppRunner {

    /**
     * Indexed by digit value, so type picks a key with key - '0'.
     */
    static final int[] DIGITS = {R.id.textView_number_0, R.id.textView_number_1, R.id.textView_number_2,
            R.id.textView_number_3, R.id.textView_number_4, R.id.textView_number_5, R.id.textView_number_6,
            R.id.textView_number_7, R.id.textView_number_8, R.id.textView_number_9};

    static JsonObject version() {
        // Returns the stub server's own object, so addProperty on it changes the version reply of
        // every later login in the same test.
        return MerchantPayServer.data.getAsJsonObject("version");
    }

    /** Logs cashier mchCaNo of merchant mchId in and waits on home for its version reply. */
    static ActivityHome home(String mchId, String mchCaNo, String password) {
        // The bean held before login is kept so the wait below ends only once a different reply
        // object is stored; comparing references means a reply with the same content still counts.
        VersionResponseBean before = KDBApplication.getInstance().getVersionResponseBean();
        LoginTest.fillLogin(mchId, mchCaNo, password, false);
        ActivityHome home = (ActivityHome) next(5000);
        assertTrue(idleUntil(5000, () -> KDBApplication.getInstance().getVersionResponseBean() != before));
        return home;
    }

    static ActivityHome home() {
        return home("10001", "001", "123456");
    }

    /** Logs in as cashier 001 of 10001, taps item of home's menu and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> menu(int item, Class<T> screen) {
        home().findViewById(R.id.imageView_menu_img).performClick();
        // The menu is the latest popup window, and item is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent home started and taken through setup, so it has
        // home's extras and is on screen when returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Presses the keypad keys: digits, '.' and '<' (delete). */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Characters other than digits, '.' and '<' give an index outside DIGITS and throw.
            click(activity, key == '.' ? R.id.textView_number_dot : key == '<' ? R.id.textView_number_del : DIGITS[key - '0']);
        }
    }

    static String amount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.editText_value)).getText().toString();
    }

    @Test
    public void onlyANewerServerVersionOffersTheDownload() {
        home();
        // With the server's default version no update offer appears.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the login's progress dialog
        version().addProperty("version", "1.07");
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("开店宝1.07", "下载新版本?"), List.of(shadowOf(dialog).getTitle(), shadowOf(dialog).getMessage()));
        // The update offer cannot be dismissed with back.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** The app installed signed with the release key and storage mounted, confirms the update to version. */
    static ProgressDialog update(String version) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the installed package the release certificate; 1.07's APK is expected to match it,
        // while 1.08's, signed with another key, is not.
        installed.signatures = new Signature[]{new Signature(HomeTest.class.getResourceAsStream("/release.cer").readAllBytes())};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        version().addProperty("version", version);
        home();
        // Confirms the offer; idling the main looper then lets the progress dialog appear before
        // it is fetched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        return (ProgressDialog) progress;
    }

    @Test
    public void updateSignedLikeTheAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        ProgressDialog progress = update("1.07");
        assertTrue(idleUntil(10000, () -> !progress.isShowing()));
        Intent install = started(0);
        assertEquals(List.of(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), List.of(install.getAction(), install.getType()));
        byte[] apk = HomeTest.class.getResourceAsStream("/downloads/HCKDB-1.07.apk").readAllBytes();
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // Progress ends at the APK's length, so it counts bytes.
        assertEquals(apk.length, progress.getProgress());
    }

    @Test
    public void updateSignedOtherwiseOrNotDownloadedEndsWithMessage() throws Exception {
        // Both versions take the same path: a failure toast, the dialog closed and nothing
        // started.
        for (String version : new String[]{"1.08", "1.09"}) { // 1.08 is signed with another key; 1.09 has no APK
            ProgressDialog progress = update(version);
            assertTrue(version, idleUntil(10000, () -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing()));
            // Cleared so the next round's wait cannot match this round's toast.
            ShadowToast.reset();
            assertNull(started(0));
        }
    }

    /** The colour each banner position shows: its image's, or the placeholder's. */
    static List<Integer> colours(ViewGroup banner) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            Drawable shown = ((ImageView) banner.getChildAt(i)).getDrawable();
            // Any drawable other than a bitmap or a plain colour throws ClassCastException here.
            colours.add(shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : ((ColorDrawable) shown).getColor());
        }
        return colours;
    }

    @Test
    public void bannersShowTheServersImagesInTheirPlacesAndEmptyOnesStayWhite() {
        ViewGroup banner = home().findViewById(R.id.banner_main_default);
        List<Integer> expected = List.of(0xffe53935, 0xff43a047, 0xff1e88e5, 0xffffffff); // images/banner1..3.png, white
        // The wait's result is ignored; the assert below then reports the colours actually shown.
        idleUntil(5000, () -> colours(banner).equals(expected));
        assertEquals(expected, colours(banner));
    }

    @Test
    public void keypadEditsTheAmountAndResumeClearsIt() {
        ActivityHome home = home();
        // Leading zeros are dropped, and the third decimal digit and the second dot are ignored:
        // 0012.345. shows 12.34.
        type(home, "0012.345.");
        assertEquals("12.34", amount(home));
        // Three deletes remove 4, 3 and the dot, leaving 12.
        type(home, "<<<");
        assertEquals("12", amount(home));
        home.findViewById(R.id.textView_number_del).performLongClick();
        assertEquals("0", amount(home));
        // Delete on 0 leaves 0, then the dot and 5 give 0.5.
        type(home, "<.5");
        assertEquals("0.5", amount(home));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        assertEquals("0", amount(home));
    }

    @Test
    public void weChatAndMemberCardKeysRefuseAZeroAmount() {
        ActivityHome home = home();
        for (int key : new int[]{R.id.textView_col01, R.id.textView_col04_2}) {
            // Reset each round so the latest toast belongs to the key just pressed.
            ShadowToast.reset();
            click(home, key);
            assertEquals("支付金额不能为0", ShadowToast.getTextOfLatestToast());
        }
        assertNull(started(0));
        // The condition never holds, so this waits the full 300 ms for any request the keys might
        // have started before checking that none reached the server.
        idleUntil(300, () -> false);
        assertNull(call("weiXinPay.action"));
    }

    @Test
    public void unionPayKeyLeavesTheWeChatKeyUsable() {
        ActivityHome home = home();
        type(home, "5");
        click(home, R.id.textView_col03);
        // With 5 entered, UnionPay answers with a dialog, yet the WeChat key stays clickable
        // behind it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(home.findViewById(R.id.textView_col01).isClickable());
    }

    @Test
    public void keysOfClosedChannelsShowTheDemoDialogThatCallsToRegister() {
        // WeChat is switched off through the version reply, and the other three channels are off
        // for cashier 002.
        version().addProperty("weixinFlag", 0);
        ActivityHome home = home("10001", "002", "654321"); // switches of Alipay, UnionPay and member card off
        type(home, "5");
        for (int key : new int[]{R.id.textView_col01, R.id.textView_col02, R.id.textView_col03, R.id.textView_col04_2}) {
            click(home, key);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("演示版本，请联系4000000000注册开通。", shadowOf(dialog).getMessage());
            // The negative button of each demo dialog starts a phone call to the number in its
            // message.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Intent call = started(0);
            assertEquals(List.of("android.intent.action.CALL", "tel:4000000000"), List.of(call.getAction(), call.getDataString()));
        }
        assertNull(call("weiXinPay.action"));
    }

    @Test
    public void menuOpensEachScreenAndLogoutClosesHome() {
        ActivityHome home = home();
        click(home, R.id.imageView_menu_img);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Map.of has no fixed order, so each item is checked on its own; home is checked as
        // finishing only after all four, one of which is the login screen.
        Map<Integer, Class<?>> screens = Map.of(R.id.textView_menu1, ActivityMemRecharge.class,
                R.id.textView_menu2, ActivityCancelPay.class, R.id.textView_menu3, ActivityModPass.class,
                R.id.textView_menu4, ActivityLogin.class);
        for (Map.Entry<Integer, Class<?>> item : screens.entrySet()) {
            menu.getContentView().findViewById(item.getKey()).performClick();
            assertTrue(item.getValue().isInstance(next(0)));
        }
        assertTrue(home.isFinishing());
        // The fifth item opens a web page rather than a screen of the app.
        menu.getContentView().findViewById(R.id.textView_menu5).performClick();
        Intent web = started(0);
        assertEquals(List.of(Intent.ACTION_VIEW, "http://www.shop-portal.example/admin/User/register.jsp"), List.of(web.getAction(), web.getDataString()));
    }

    @Test
    public void backShowsAHintAndASecondBackExits() {
        ActivityHome home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // System.exit(0) on the second back would end the JVM; a manager whose checkExit throws
        // turns it into a SecurityException carrying the status, while the empty checkPermission
        // lets everything else through.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the manager held in none, whether or not the exit came.
            System.setSecurityManager(none);
        }
    }
}
