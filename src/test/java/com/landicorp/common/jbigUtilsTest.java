/*
 * Checks that jbigUtils encodes a bitmap into JBIG data that its own jDecoder turns back into the
 * expected 1-bit rows. It covers both the plain encoding and the one prefixed with a BMP header.
 * expected builds the bit picture the decoder should produce, and bits prints the decoded bytes in
 * the same layout, so a failing assertion shows the two pictures row by row.
 */
package com.landicorp.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card library alone: no app Application needed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class jbigUtilsTest {

	/** A 40x6 white bitmap with a black 10x3 block at the top left; rows pad to 64 bits. */
	@Test
	public void roundTripsBitmapThroughJbig() {
		Bitmap bp = Bitmap.createBitmap(40, 6, Bitmap.Config.ARGB_8888);
		bp.eraseColor(Color.WHITE);
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 10; x++) {
				bp.setPixel(x, y, Color.BLACK);
			}
		}
		jbigUtils jbig = new jbigUtils();
		// 48 bytes holds 6 rows of 64 bits. The 40 pixels of each row are padded to 8 bytes.
		byte[] out = new byte[48];

		// Data only: rows top-down, black = 1.
		byte[] jbg = jbig.saveBmpToJbg(bp, 40, 6);
		assertEquals(48, jbig.jDecoder(jbg.length, jbg, out));
		assertEquals(expected(false), bits(out));

		// BMP header, then rows bottom-up, white = 1 (palette entry 1).
		byte[] withHead = jbig.saveBmpToJbgWithHead(bp);
		assertEquals("BM", new String(withHead, 0, 2));
		// Skips the 62-byte BMP prefix: the 14-byte file header, the 40-byte info header, and a
		// two-entry 8-byte palette. What remains is the JBIG data.
		byte[] data = Arrays.copyOfRange(withHead, 62, withHead.length);
		Arrays.fill(out, (byte) 0);
		assertEquals(48, jbig.jDecoder(data.length, data, out));
		assertEquals(expected(true), bits(out));
	}

	private static String expected(boolean bmp) {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < 6; row++) {
			// The BMP form stores rows bottom-up, so output row 0 is image row 5.
			int y = bmp ? 5 - row : row;
			for (int x = 0; x < 64; x++) {
				boolean black = x < 10 && y < 3;
				// Padding bits past x=39 stay 0. Inside the image, bmp flips polarity. For
				// example, pixel (0,0), which is black, gives 1 in plain data and 0 with a header.
				sb.append(x < 40 && black != bmp ? '1' : '0');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static String bits(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			for (int b = 7; b >= 0; b--) {
				sb.append((buf[i] >> b & 1) == 1 ? '1' : '0');
			}
			// Eight bytes make one 64-bit row, so a newline after every eighth byte matches the
			// layout of expected.
			if (i % 8 == 7) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
