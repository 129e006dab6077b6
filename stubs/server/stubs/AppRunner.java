// Runner base (no stand-in): runs the cashier app under Robolectric as Android would - the
// manifest's Application, its MAIN/LAUNCHER activity and each activity the app then starts - with the
// merchant-pay stand-in up. AppStart and the tests extend it.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public abstract class AppRunner {

    @Before
    public void startServer() throws IOException {
        MerchantPayServer.start();
    }

    /** Runs the main looper (replies, posted work) until condition holds; false after timeoutMs. */
    public static boolean idleUntil(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return type.cast(start(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** Waits up to timeoutMs for the app to start an activity; its intent, or null if none. */
    public static Intent started(long timeoutMs) {
        Intent[] started = new Intent[1];
        idleUntil(timeoutMs, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits up to timeoutMs for the app to start an activity, and starts it; null if none. */
    public static Activity next(long timeoutMs) {
        Intent started = started(timeoutMs);
        return started == null ? null : start(started);
    }

    /** The first request of action (e.g. "weiXinPay.action") to the merchant-pay stand-in, or null. */
    public static Map<String, String> call(String action) {
        return MerchantPayServer.calls.stream().filter(c -> c.get("action").equals(action)).findFirst().orElse(null);
    }

    /** Clicks the view and runs what the click posted (Butter Knife re-enables its clicks so). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The texts the activity shows, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
