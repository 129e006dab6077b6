// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPSelectApplicationResult {

    public enum SelectApplication {
        SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
    }

    private final SelectApplication result;

    public MPosAIPSelectApplicationResult(SelectApplication result) {
        this.result = result;
    }

    public SelectApplication getResult() {
        return result;
    }
}
