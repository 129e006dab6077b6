// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPEMVCompleteResult {

    public enum AC {
        AC_APPROVE, AC_DENIAL
    }

    private final AC ac;
    private final byte[] responDOL;

    public MPosAIPEMVCompleteResult(AC ac, byte[] responDOL) {
        this.ac = ac;
        this.responDOL = responDOL;
    }

    public AC getAc() {
        return ac;
    }

    /** TLV of the tags configured as RESPONSE_DOL (the TC and the script results). */
    public byte[] getResponDOL() {
        return responDOL;
    }
}
