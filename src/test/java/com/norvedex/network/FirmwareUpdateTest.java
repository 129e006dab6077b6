/*
 * Runs the firmware update tasks against the AcquirerHost server. DownloadFirmwareAsynTask is
 * given a progress callback that records each call, so the tests check the order of those calls,
 * the file saved in the app files directory, and the toast shown. DownloadingFirmwareAsynTask is
 * checked through the views it adds to the window manager. Firmware reaches the reader only when a
 * reader type is stored in shared preferences. Without one, or with a missing or empty file, the
 * run ends with a failure toast.
 */
package com.norvedex.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvedex.AcquirerHost;
import norvedex.CardApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class FirmwareUpdateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The caller's progress dialog, noting each call. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each call is recorded as text: max:N, value:N, the message itself, hide, or finish:state.
     * Tests can then compare order and content as plain strings.
     */
    private final DownloadFirmwareAsynTask.DownLoadFirmareProgress dialog = new DownloadFirmwareAsynTask.DownLoadFirmareProgress() {
        public void setMax(int size) {
            calls.add("max:" + size);
        }

        public void setStartValue(int values) {
            calls.add("value:" + values);
        }

        public void showProgress(String msg) {
            calls.add(msg);
        }

        public void hidDialog() {
            calls.add("hide");
        }

        public void finishDownLoad(int downloadState) {
            calls.add("finish:" + downloadState);
        }
    };

    @Before
    public void setUp() throws Exception {
        AcquirerHost.start();
    }

    private static String url(String file) {
        return AipGlobalParams.SMART_SERVER + "/firmware/" + file;
    }

    private void storeReader() {
        // Storing an M35 device info is what lets the push open the reader. The failure test's
        // first run has none stored.
        AipSharedPreferences.getInstance(context).setDeviceInfo(new AIPDeviceInfo("M35"));
    }

    /** Runs an update reporting to the caller's dialog until the dialog is hidden. */
    private void update(String file) throws Exception {
        new DownloadFirmwareAsynTask(context, dialog).execute(url(file));
        // Every run here ends with hide, whether it succeeds or fails, so waiting for it covers
        // both outcomes.
        CardApp.idleUntil(() -> calls.contains("hide"));
    }

    @Test
    public void firmwareIsDownloadedAndPushedToTheReader() throws Exception {
        storeReader();
        update("M35.bin");
        // The expected bytes are read from the test resources the server serves, so the saved
        // firmware.bin must match them byte for byte.
        byte[] served = Files.readAllBytes(new File(AcquirerHost.class.getResource("/norvedex/firmware/M35.bin").toURI()).toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(context.getFilesDir(), "firmware.bin").toPath()));
        assertEquals("正在下载固件...", calls.get(0));
        // Download progress counts bytes: 2600 is both the maximum and the final value.
        assertTrue(calls.toString(), calls.contains("max:2600") && calls.contains("value:2600"));
        // 2600 bytes go to the reader in three 1 KB frames
        assertTrue(calls.toString(), calls.contains("固件更新中，请勿断电") && calls.contains("max:3") && calls.contains("value:3"));
        // A successful run ends with hide and then finish state 2001. The empty-file run ends with
        // 2002 instead.
        assertEquals(calls.subList(calls.size() - 2, calls.size()).toString(), "[hide, finish:2001]");
        assertEquals("升级固件成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateShowsItsProgressOnScreen() throws Exception {
        storeReader();
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl screen = Shadow.extract(windows);
        // Drains work already queued on the main looper, so the single task run below is the one
        // the update posts.
        shadowOf(Looper.getMainLooper()).idle();
        new DownloadingFirmwareAsynTask(context).execute(url("M35.bin"));
        // One main-looper task puts the progress box on screen. The last view added to the window
        // manager is that box, with the spinner, bar and text as its first three children.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ViewGroup box = (ViewGroup) screen.getViews().get(screen.getViews().size() - 1);
        ProgressBar spinner = (ProgressBar) box.getChildAt(0);
        ProgressBar bar = (ProgressBar) box.getChildAt(1);
        TextView text = (TextView) box.getChildAt(2);
        assertEquals("正在下载固件", text.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // While downloading, only the spinner shows. The bar stays GONE until the reader push
        // starts.
        assertEquals(View.GONE, bar.getVisibility());

        // The box is removed at the end of the run. After that it keeps its last state: the push
        // message, a visible bar, and 3 of 3 frames, since 2600 bytes in 1 KB frames round up to
        // 3.
        CardApp.idleUntil(() -> !screen.getViews().contains(box));
        assertEquals("升级固件成功", ShadowToast.getTextOfLatestToast());
        assertEquals("固件更新中，请勿断电", text.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, bar.getMax());
        assertEquals(3, bar.getProgress());
    }

    @Test
    public void failuresAreReportedToTheCaller() throws Exception {
        // no reader chosen yet: downloaded, but the reader cannot be opened
        update("M35.bin");
        // The download succeeds, but the push cannot open the reader. The push message is
        // recorded, the failure toast follows, and the last call is hide, with no finish after it.
        assertEquals("下载固件失败", ShadowToast.getTextOfLatestToast());
        assertEquals("hide", calls.get(calls.size() - 1));
        assertTrue(calls.contains("固件更新中，请勿断电"));

        storeReader();
        calls.clear();
        update("M36.bin");
        // A file missing on the server stops right after the download message: there is no size,
        // no push message, and no finish.
        assertEquals("file not on the server", "[正在下载固件..., hide]", calls.toString());
        assertEquals("下载固件失败", ShadowToast.getTextOfLatestToast());

        calls.clear();
        update("empty.bin");
        // An empty file downloads, but the reader refuses it. That gives the upgrade-failure toast
        // and finish state 2002.
        assertEquals("the reader refuses an empty file", "升级固件失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[hide, finish:2002]", calls.subList(calls.size() - 2, calls.size()).toString());
    }
}
