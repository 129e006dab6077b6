// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.BERTLV: one BER-TLV data object.
package com.landicorp.mpos.util;

public class BERTLV {

    private final byte[] value;

    public BERTLV(byte[] value) {
        this.value = value;
    }

    public byte[] getValueBytes() {
        return value;
    }
}
