// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPCardHolderValidResult {

    public enum CardHolderValidationStep {
        COMPLETE, CANCEL
    }

    private CardHolderValidationStep step;
    private MPosAIPEMVProcessResult.CardHolderAuthentication way;

    public CardHolderValidationStep getStep() {
        return step;
    }

    public void setStep(CardHolderValidationStep step) {
        this.step = step;
    }

    public MPosAIPEMVProcessResult.CardHolderAuthentication getWay() {
        return way;
    }

    public void setWay(MPosAIPEMVProcessResult.CardHolderAuthentication way) {
        this.way = way;
    }
}
