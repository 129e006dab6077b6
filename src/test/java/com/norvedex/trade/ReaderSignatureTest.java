/*
 * Runs one approved 12.50 card sale with the reader's signature pad switched on through system
 * properties, then follows the pad's 128x32 image. The image must reach the printed receipt as
 * JBIG and the host journal's last sale as a BMP. With no signature file the sale still goes
 * through without an image.
 */
package com.norvedex.trade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.landicorp.common.jbigUtils;
import com.norvedex.core.model.AipApplication;
import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.TradeResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import norvedex.AcquirerHost;
import norvedex.CardApp;

/** A reader with a signature pad: the cardholder signs on the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class ReaderSignatureTest {

    /** The pad's signature: 128x32, ink = 1, rows top-down. */
    private static final int W = 128, H = 32;

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetReader() throws Exception {
        // Runs after every test, so state kept in CardApp does not reach the next test.
        CardApp.reset();
    }

    private ConsumeTrade sale(String signatureFile) throws Exception {
        // Both properties are set before the host starts and the sale is created; an empty
        // signature path is how the second test asks for no signature.
        System.setProperty("reader.signPad", "true");
        System.setProperty("reader.signature", signatureFile);
        AcquirerHost.start();
        ConsumeTrade trade = CardApp.consume(context, "12.50", AipGlobalParams.TRADEPORT);
        TradeResult result = CardApp.run(trade).result;
        // Both tests pass through here, so every sale, with or without a signature, must be
        // approved with code 00.
        assertEquals("00", result.getServerReturnCode());
        return trade;
    }

    private static JSONObject lastSale() {
        JSONObject last = null;
        // Walks the whole journal and keeps the last sale entry; with none the result is null and
        // the callers' getString fails.
        for (JSONObject entry : AcquirerHost.journal()) {
            if (entry.getIntValue("trans_type") == AipGlobalParams.CONSUME) {
                last = entry;
            }
        }
        return last;
    }

    private static byte[] decode(byte[] jbg) {
        // 128 / 8 = 16 bytes per row times 32 rows gives 512 bytes; the assert makes the decoder
        // fill exactly that many.
        byte[] bits = new byte[W / 8 * H];
        assertEquals(bits.length, new jbigUtils().jDecoder(jbg.length, jbg, bits));
        return bits;
    }

    @Test
    public void signatureFromThePadIsPrintedAndSentToTheHost() throws Exception {
        File pad = new File(AcquirerHost.class.getResource("/norvedex/signature.jbg").toURI());
        byte[] signature = decode(Files.readAllBytes(pad.toPath()));
        ConsumeTrade trade = sale(pad.getPath());

        // the receipt carries the same image, in the printer's form
        assertArrayEquals(signature, decode(trade.getSignJbgImage()));
        assertTrue(CardApp.receipt().contains("[签名图像 " + trade.getSignJbgImage().length + " 字节]"));

        // the host gets a 1-bit BMP: header, then rows bottom-up with white = 1
        byte[] image = Base64.decode(lastSale().getString("image"), Base64.DEFAULT);
        assertEquals(image.length, lastSale().getIntValue("imageLen"));
        assertEquals("BM", new String(image, 0, 2));
        // The bytes after the first 62, taken as the header, go through the same JBIG decoder and
        // give a 512-byte bitmap.
        byte[] bmp = decode(Arrays.copyOfRange(image, 62, image.length));
        for (int i = 0; i < bmp.length; i++) {
            // BMP byte i maps to pad row 31 - i / 16 and byte column i % 16; e.g. i = 17 is row
            // 30, byte 1. Each byte is inverted because the pad marks ink with 1 and the BMP marks
            // white with 1.
            int row = H - 1 - i / (W / 8);
            assertEquals((byte) ~signature[row * (W / 8) + i % (W / 8)], bmp[i]);
        }
    }

    @Test
    public void emptySignatureGoesOnWithoutImage() throws Exception {
        sale("");
        assertEquals("", lastSale().getString("image"));
        // Without an image the receipt drops the image note but still prints the signature line.
        assertFalse(CardApp.receipt().contains("签名图像"));
        assertTrue(CardApp.receipt().contains("持卡人签名(CARDHOLDER SIGNATURE)"));
    }
}
