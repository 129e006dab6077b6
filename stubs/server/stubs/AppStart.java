// Runner (README: mvn -q test -Dtest=AppStart), no stand-in: starts the cashier app as Android
// would under Robolectric, with the merchant-pay stand-in up, waits past the splash and prints the
// screen it reaches and the texts that screen shows.
package stubs;

import android.app.Activity;

import org.junit.Test;

public class AppStart extends AppRunner {

    @Test
    public void start() {
        Activity screen = launch();
        for (Activity next = next(5000); next != null; next = next(2000)) {
            screen = next;
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
