// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createMPosTrackParameter: key index and algorithm.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosTrackParameter {

    private final byte keyIndex;
    private final byte algorithm;

    public MPosTrackParameter(byte keyIndex, byte algorithm) {
        this.keyIndex = keyIndex;
        this.algorithm = algorithm;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getAlgorithm() {
        return algorithm;
    }
}
