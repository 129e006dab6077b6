// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createCalculateMacParam: key index, algorithm, 8 data bytes.
// The reader stand-in has one MAC key and one algorithm, so only the data is kept.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosCalculateMacParameter {

    private final byte[] data;

    public MPosCalculateMacParameter(byte keyIndex, byte algorithm, byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
