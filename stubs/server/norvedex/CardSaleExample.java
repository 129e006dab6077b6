// README example: the cashier's login at the membership stand-in, then one card sale through the card
// library's ConsumeTrade, against the card reader stand-in and the acquirer host replacement, under
// Robolectric with AipApplication as the application. Prints the TradeResult and the receipt the
// reader printed.
// Run: mvn -q test -Dtest=CardSaleExample
package norvedex;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.norvedex.core.model.AipApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class CardSaleExample {

    @Test
    public void cardSale() throws Exception {
        AcquirerHost.start();
        CardApp.login(RuntimeEnvironment.getApplication(), "cashier01", "111111");
        CardApp.Outcome outcome = CardApp.sale(RuntimeEnvironment.getApplication(), "12.50");
        System.out.println((outcome.failed ? "onTradeFailed " : "onTradeResult ") + JSON.toJSONString(outcome.result, true));
        System.out.println("Receipt (" + System.getProperty("reader.printOut") + "):");
        System.out.println(CardApp.receipt());
    }
}
