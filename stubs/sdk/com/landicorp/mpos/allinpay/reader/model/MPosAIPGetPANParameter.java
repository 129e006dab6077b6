// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPGetPANParameter {

    private boolean forceSwipe;

    public void setForceSwipe(boolean forceSwipe) {
        this.forceSwipe = forceSwipe;
    }
}
