// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createCalculateMacParam: key index, algorithm, 8 data bytes.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosCalculateMacParameter {

    private final byte keyIndex;
    private final byte algorithm;
    private final byte[] data;

    public MPosCalculateMacParameter(byte keyIndex, byte algorithm, byte[] data) {
        this.keyIndex = keyIndex;
        this.algorithm = algorithm;
        this.data = data;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    public byte[] getData() {
        return data;
    }
}
