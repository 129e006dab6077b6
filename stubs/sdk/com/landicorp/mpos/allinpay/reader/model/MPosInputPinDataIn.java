// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createMPosInputPinDataIn.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosInputPinDataIn {

    private final byte keyIndex;
    private final byte mode;
    private final byte timeout;
    private final byte[] amount;
    private final String pan;

    public MPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount, String pan) {
        this.keyIndex = keyIndex;
        this.mode = mode;
        this.timeout = timeout;
        this.amount = amount;
        this.pan = pan;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getMode() {
        return mode;
    }

    /** Seconds. */
    public byte getTimeout() {
        return timeout;
    }

    /** BCD of the 12-digit amount. */
    public byte[] getAmount() {
        return amount;
    }

    public String getPan() {
        return pan;
    }
}
