// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPCardHolderValidResult {

    public enum CardHolderValidationStep {
        COMPLETE
    }

    private CardHolderValidationStep step;
    private MPosAIPEMVProcessResult.CardHolderAuthentication way;

    public void setStep(CardHolderValidationStep step) {
        this.step = step;
    }

    public void setWay(MPosAIPEMVProcessResult.CardHolderAuthentication way) {
        this.way = way;
    }
}
