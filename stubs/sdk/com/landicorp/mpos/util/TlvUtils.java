// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.TlvUtils: BER-TLV parsing and building
// (multi-byte tags, short and long length forms), keyed by the tag's upper-case hex.
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

public class TlvUtils {

    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        Hashtable<String, BERTLV> map = new Hashtable<String, BERTLV>();
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            if ((data[i++] & 0x1f) == 0x1f) {
                while ((data[i++] & 0x80) != 0) {
                }
            }
            String tag = StringUtil.bytesToHexString(slice(data, tagStart, i), i - tagStart).toUpperCase();
            int len = data[i++] & 0xff;
            if (len > 0x80) {
                int n = len & 0x7f;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xff);
                }
            }
            map.put(tag, new BERTLV(slice(data, i, i + len)));
            i += len;
        }
        return map;
    }

    public static byte[] makeTlvHex(Hashtable<String, BERTLV> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, BERTLV> e : map.entrySet()) {
            byte[] tag = StringUtil.hexStringToBytes(e.getKey());
            byte[] value = e.getValue().getValueBytes();
            out.write(tag, 0, tag.length);
            if (value.length > 0xff) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7f) {
                out.write(0x81);
            }
            out.write(value.length & 0xff);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }
}
