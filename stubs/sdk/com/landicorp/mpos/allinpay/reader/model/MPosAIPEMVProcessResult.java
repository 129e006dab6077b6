// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPEMVProcessResult {

    public enum CardHolderAuthentication {
        ONLINE_PIN_AUTH
    }

    private final String pan;
    private final CardHolderAuthentication authentication;

    public MPosAIPEMVProcessResult(String pan, CardHolderAuthentication authentication) {
        this.pan = pan;
        this.authentication = authentication;
    }

    public String getPan() {
        return pan;
    }

    public CardHolderAuthentication getAuthentication() {
        return authentication;
    }
}
