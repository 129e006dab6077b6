// Stand-in for the Landi mPOS SDK's JBIG helper (com.landicorp.android.mposcomm.bitmap.JBigUtil). It does
// its JBIG work through the library's own com.landicorp.common.jbigUtils (and so its native "jbig"
// library), which is only loaded when one of these methods is first called.
package com.landicorp.android.mposcomm.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.landicorp.common.jbigUtils;

import java.util.Arrays;

public class JBigUtil {

    private static final int BMP_HEADER_SIZE = 62;

    /**
     * Decodes JBIG data in the printer's form (rows top-down, a set bit is ink) to a bitmap with black
     * ink on white. Width and height come from the JBIG header (BIH).
     */
    public static Bitmap JBIGDecompressReverse(byte[] data) {
        int width = readInt(data, 4);
        int height = readInt(data, 8);
        int stride = (width + 7) / 8;
        byte[] bits = new byte[stride * height];
        new jbigUtils().jDecoder(data.length, data, bits);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean ink = (bits[y * stride + x / 8] & (0x80 >> (x % 8))) != 0;
                bitmap.setPixel(x, y, ink ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The 62-byte 1-bit BMP file header of the bitmap. */
    public static byte[] createBMPHeader(Bitmap bitmap) {
        return Arrays.copyOf(new jbigUtils().saveBmpToJbgWithHead(bitmap), BMP_HEADER_SIZE);
    }

    /** JBIG data of the bitmap with its rows bottom-up, as a BMP stores them. */
    public static byte[] JBIGCompressVerticalReverse(Bitmap bitmap) {
        byte[] withHead = new jbigUtils().saveBmpToJbgWithHead(bitmap);
        return Arrays.copyOfRange(withHead, BMP_HEADER_SIZE, withHead.length);
    }

    /** JBIG data of the bitmap for the reader's printer. */
    public static byte[] JBIGCompressForPinter(Bitmap bitmap) {
        return new jbigUtils().saveBmpToJbg(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }
}
