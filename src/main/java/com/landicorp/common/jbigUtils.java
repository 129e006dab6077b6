/*
 * Converts an Android Bitmap into packed one-bit-per-pixel rows and compresses them to JBIG
 * through a native library loaded when the class initializes. The jEncoder and jDecoder wrappers
 * put their arguments into small holder objects, call the native methods, and read the result back
 * from fields of those holders. saveBmpToJbg scales the bitmap, inverts and thresholds it, and
 * stores rows top to bottom. saveBmpToJbgWithHead keeps the original size, thresholds without
 * inverting, stores rows bottom to top, and puts a 62-byte BMP-style header in front of the
 * encoded data.
 */
package com.landicorp.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;

public class jbigUtils {
	private static final String DEBUG_TAG = "jbigUtils";

	static {
		// The library is loaded in the static initializer, so the native methods can be called as
		// soon as the class has been initialized.
		System.loadLibrary("jbig");
	}

	/**
	 * Bitmap side of the native calls: jEncoder fills in every field, while jDecoder passes zero
	 * dimensions and reads them back after the call.
	 */
	class native_BmpData {
		int width, height, planes;
		byte[] buffer;
	}

	/**
	 * JBIG side of the native calls: size is the input length when decoding and is read back as
	 * the output length after encoding.
	 */
	class native_JbgData {
		int size;
		byte[] buffer;
	}

	public native int jbgEncoder(native_BmpData bmpdata, native_JbgData jbgdata);

	public native int jbgDecoder(native_JbgData jbgdata, native_BmpData bmpdata);

	/**
	 * The int returned by jbgEncoder is not used; the result is whatever jbgdata.size holds after
	 * the native call.
	 */
	public int jEncoder(int width, int height, int planes, byte[] in_buffer, byte[] out_buffer) {
		native_BmpData bmpdata = new native_BmpData();
		bmpdata.width = width;
		bmpdata.height = height;
		bmpdata.planes = planes;
		bmpdata.buffer = in_buffer;

		native_JbgData jbgdata = new native_JbgData();
		jbgdata.size = 0;
		jbgdata.buffer = out_buffer;

		jbgEncoder(bmpdata, jbgdata);

		return jbgdata.size;
	}

	/**
	 * The returned byte count comes from the dimensions the decoder leaves in bmpdata; for
	 * example, 384 x 100 with 1 plane gives 4800 bytes.
	 */
	public int jDecoder(int in_size, byte[] in_buffer, byte[] out_buffer) {
		native_JbgData jbgdata = new native_JbgData();
		jbgdata.size = in_size;
		jbgdata.buffer = in_buffer;

		native_BmpData bmpdata = new native_BmpData();
		bmpdata.width = 0;
		bmpdata.height = 0;
		bmpdata.planes = 0;
		bmpdata.buffer = out_buffer;

		jbgDecoder(jbgdata, bmpdata);
		return (bmpdata.width * bmpdata.height * bmpdata.planes) / 8;
	}

	/**
	 * Bmp压缩成jbg图片数据,只写入数据区,不含文件头
	 * 
	 * @param bp 源图片
	 * @param nWidth 缩放后的宽
	 * @param nHeight 缩放后的高
	 * @return jbg数据,bp为null时返回null
	 */
	public byte[] saveBmpToJbg(Bitmap bp, int nWidth, int nHeight) {

		if (bp == null) {
			return null;
		}

		int width = bp.getWidth();
		int height = bp.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) nWidth / width);
		float scaleHeight = ((float) nHeight / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bp, 0, 0, width, height, matrix, true);
		byte[] bmpData;

		// Row stride rounded up to a multiple of 4 bytes (32 pixels); for example, width 100 gives
		// (131/32)*4 = 16 bytes and width 384 gives 48 bytes.
		int mBmpWidth = ((resizeBmp.getWidth() + 31) / 32) * 4;
		int mBmpHeight = resizeBmp.getHeight();
		int wIdx = mBmpWidth * mBmpHeight;
		Log.d(DEBUG_TAG, "修正后像素宽:" + mBmpWidth + "修正后像素高:" + mBmpHeight + "像素存放字节数:" + wIdx);
		// A new array starts zeroed, so the stride bytes past each row's pixels stay zero.
		bmpData = new byte[wIdx];

		int nCol = 0, nRow = 0;
		int wByteIdex = 0;
		int pixel = 0;
		int nByte = 0;
		int nRealRow = 0;
		int nR, nG, nB;
		int nGray;

		// Rows are stored top to bottom because nRealRow advances together with nRow.
		for (nRow = 0; nRow < resizeBmp.getHeight();) {
			wByteIdex = 0;
			nByte = 0;
			for (nCol = 0; nCol < resizeBmp.getWidth(); nCol++) {
				pixel = resizeBmp.getPixel(nCol, nRow);
				nR = Color.red(pixel);
				nB = Color.blue(pixel);
				nG = Color.green(pixel);
				// 反色后的灰度值
				nGray = (int) (0.3 * (255 - nR) + 0.59 * (255 - nG) + 0.11 * (255 - nB));
				// On the inverted gray, black (255) sets the bit and white (0) clears it, so dark
				// pixels become 1.
				if (nGray <= 95) {
					// Each pixel shifts earlier bits left, so after 8 pixels the first pixel ends
					// up in the most significant bit.
					bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
				} else {
					bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
					bmpData[nRealRow * mBmpWidth + wByteIdex] |= 1;
				}
				nByte++;
				if (8 == nByte) {
					wByteIdex++;
					nByte = 0;
				}
			}
			// 补齐8位
			if (nByte != 0) {
				// Shifts a partial last byte so its pixels are left-aligned; width 100 leaves 4
				// pixels and needs 4 extra shifts.
				do {
					bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
					nByte++;
				} while (nByte < 8);
			}
			nRow += 1;
			nRealRow++;
		}
		// The encoded output goes into a fixed 100000-byte buffer.
		byte[] jData = new byte[100000];
		jbigUtils JBigInstance = new jbigUtils();
		// The width is given in bits of the padded stride (8 * 48 = 384 for a 48-byte stride), so
		// the padding bits are encoded as pixels.
		int jDataSize = JBigInstance.jEncoder(8 * mBmpWidth, mBmpHeight, 1, bmpData, jData);
		Log.i(DEBUG_TAG, "Width:" + 8 * mBmpWidth + " Height:" + mBmpHeight);
		Log.i(DEBUG_TAG, "JBIGsize:" + jDataSize);

		// Only the jDataSize bytes the encoder reported are copied out.
		byte[] retData = new byte[jDataSize];
		System.arraycopy(jData, 0, retData, 0, jDataSize);

		return retData;
	}

	/**
	 * Bmp压缩成jbg图片数据,写入图像文件头和数据区
	 * 
	 * @param bp 源图片
	 * @return 文件头加jbg数据,bp为null或写入失败时返回null
	 */
	public byte[] saveBmpToJbgWithHead(Bitmap bp) {
		// 二值化后的像素数据和jbg压缩数据

		byte[] bmpData;
		byte[] jData;

		if (bp == null) {
			return null;
		}
		try {
			// 62 bytes = 14-byte file header + 40-byte info header + two 4-byte palette entries.
			byte[] data = new byte[62];
			int pos = 0;
			// 1:头部14个字节的声明
			int bfType = 0x4d42;
			// Uncompressed size of the padded pixel data plus the header; for example, 384x100
			// gives 48*100+62 = 4862.
			long bfSize = (((bp.getWidth() + 31) / 32) * 4) * bp.getHeight() + 62;
			int bfReserved1 = 0;
			int bfReserved2 = 0;
			long bfOffBits = 62;

			writeWord(data, pos, bfType);
			pos += 2;
			writeDword(data, pos, bfSize);
			pos += 4;
			writeWord(data, pos, bfReserved1);
			pos += 2;
			writeWord(data, pos, bfReserved2);
			pos += 2;
			writeDword(data, pos, bfOffBits);
			pos += 4;// 14

			// 2:信息头40个字节的声明
			long biSize = 40;
			long biWidth = bp.getWidth();
			long biHeight = bp.getHeight();
			int biPlanes = 1;
			int biBitCount = 1;// 每象素比特数;1、4、8、16、24、32
			long biCompression = 0L;// 采用BI_RGB的位压缩格式：BI_RLE8, BI_RLE4, BI_BITFIELDS, none, etc..
			long biSizeImage = ((bp.getWidth() + 31) / 32) * 4 * bp.getHeight();
			long biXpelsPerMeter = 2834L;
			long biYPelsPerMeter = 2834L;
			long biClrUsed = 0L;
			long biClrImportant = 0L;
			// Palette index 0 is black and index 1 is white (0xffffff), so a set bit is shown as
			// white.
			long biblack = 0L;
			long biwhite = 0xffffff;// 16777215

			writeDword(data, pos, biSize);
			pos += 4;
			writeLong(data, pos, biWidth);
			pos += 4;
			writeLong(data, pos, biHeight);
			pos += 4;
			writeWord(data, pos, biPlanes);
			pos += 2;
			writeWord(data, pos, biBitCount);
			pos += 2;
			writeDword(data, pos, biCompression);
			pos += 4;
			writeDword(data, pos, biSizeImage);
			pos += 4;
			writeLong(data, pos, biXpelsPerMeter);
			pos += 4;
			writeLong(data, pos, biYPelsPerMeter);
			pos += 4;
			writeDword(data, pos, biClrUsed);
			pos += 4;
			writeDword(data, pos, biClrImportant);
			pos += 4;
			writeDword(data, pos, biblack);
			pos += 4;
			writeDword(data, pos, biwhite);
			pos += 4;

			int mBmpWidth = ((bp.getWidth() + 31) / 32) * 4;
			int mBmpHeight = bp.getHeight();
			int wIdx = mBmpWidth * bp.getHeight();
			Log.d(DEBUG_TAG, "bitmap 实际像素宽:" + biWidth + ",实际像素高:" + biHeight);
			Log.d(DEBUG_TAG, "修正后像素宽:" + mBmpWidth + "修正后像素高:" + mBmpHeight + "像素存放字节数:" + wIdx);
			bmpData = new byte[wIdx];
			// 读取图片像素数组（bmp转二值化图片）
			int nCol = 0, nRow = 0;
			int wByteIdex = 0;
			int pixel = 0;
			int nByte = 0;
			// BMP rows run bottom-up, so the first bitmap row is stored in the last row slot.
			int nRealRow = bp.getHeight() - 1; // 像素存放顺序：从左往右，从下往上
			int nR, nG, nB;
			int nGray;
			for (nRow = 0; nRow < bp.getHeight();) {
				wByteIdex = 0;
				nByte = 0;
				for (nCol = 0; nCol < bp.getWidth(); nCol++) {
					pixel = bp.getPixel(nCol, nRow);
					nR = Color.red(pixel);
					nB = Color.blue(pixel);
					nG = Color.green(pixel);
					// No inversion here: gray above 95 sets the bit, which points to the white
					// palette entry, and darker pixels map to black.
					nGray = (int) (0.3 * nR + 0.59 * nG + 0.11 * nB);
					if (nGray <= 95) {
						bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
					} else {
						bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
						bmpData[nRealRow * mBmpWidth + wByteIdex] |= 1;
					}
					nByte++;
					if (8 == nByte) {
						wByteIdex++;
						nByte = 0;
					}
				}
				// 补齐8位
				if (nByte != 0) {
					do {
						bmpData[nRealRow * mBmpWidth + wByteIdex] <<= 1;
						nByte++;
					} while (nByte < 8);
				}
				nRow += 1;
				nRealRow--;
			}
			jData = new byte[100000];
			jbigUtils JBigInstance = new jbigUtils();
			int jDataSize = JBigInstance.jEncoder(8 * mBmpWidth, mBmpHeight, 1, bmpData, jData);
			Log.i(DEBUG_TAG, "Width:" + 8 * mBmpWidth + " Height:" + mBmpHeight);
			Log.i(DEBUG_TAG, "JBIGsize:" + jDataSize);
			// jbig图片数据=文件头62个字节的声明+图像信息
			byte[] retData = new byte[data.length + jDataSize];
			System.arraycopy(data, 0, retData, 0, data.length);
			System.arraycopy(jData, 0, retData, data.length, jDataSize);
			return retData;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 写入word整数,2个字节
	 * 
	 * @param data
	 * @param pos
	 * @param value
	 * @throws IOException
	 */
	private void writeWord(final byte[] data, int pos, final int value) throws IOException {
		// Little-endian, low byte first; 0x4d42 is stored as 0x42, 0x4d.
		byte[] b = new byte[] { (byte) (value & 0xff), (byte) ((value >> 8) & 0xff) };
		System.arraycopy(b, 0, data, pos, 2);

	}

	/**
	 * 写入dword整数,4个字节
	 * 
	 * @param data
	 * @param pos
	 * @param value
	 * @throws IOException
	 */
	private void writeDword(final byte[] data, int pos, final long value) throws IOException {

		// Keeps only the low 32 bits, stored little-endian.
		byte[] b = new byte[] { (byte) (value & 0xff), (byte) ((value >> 8) & 0xff), (byte) ((value >> 16) & 0xff),
				(byte) ((value >> 24) & 0xff) };
		System.arraycopy(b, 0, data, pos, 4);
	}

	/**
	 * 写入long整数,4个字节
	 * 
	 * @param data
	 * @param pos
	 * @param value
	 * @throws IOException
	 */
	private void writeLong(final byte[] data, int pos, final long value) throws IOException {
		// Stores the same byte layout as writeDword.
		byte[] b = new byte[] { (byte) (value & 0xff), (byte) ((value >> 8) & 0xff), (byte) ((value >> 16) & 0xff),
				(byte) ((value >> 24) & 0xff) };
		System.arraycopy(b, 0, data, pos, 4);

	}
}
