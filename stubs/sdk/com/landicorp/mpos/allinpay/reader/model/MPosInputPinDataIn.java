// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createMPosInputPinDataIn (key index, mode, timeout, amount BCD,
// PAN); the reader stand-in needs the PAN for the PIN block.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosInputPinDataIn {

    private final String pan;

    public MPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount, String pan) {
        this.pan = pan;
    }

    public String getPan() {
        return pan;
    }
}
