// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPEMVContinueTradeResult {

    public enum EMVContinueTradeOption {
        ONLINE_REQUEST
    }

    private final EMVContinueTradeOption option;
    private final byte[] dol;

    public MPosAIPEMVContinueTradeResult(EMVContinueTradeOption option, byte[] dol) {
        this.option = option;
        this.dol = dol;
    }

    public EMVContinueTradeOption getOption() {
        return option;
    }

    /** TLV of the tags configured as ONLINE_DOL. */
    public byte[] getDol() {
        return dol;
    }
}
