// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createMPosTrackParameter (key index and algorithm of the track
// encryption); the reader stand-in hands the tracks over as they are.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosTrackParameter {

    public MPosTrackParameter(byte keyIndex, byte algorithm) {
    }
}
