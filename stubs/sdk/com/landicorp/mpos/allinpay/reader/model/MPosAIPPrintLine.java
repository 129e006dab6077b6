// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// A line of a print job; page 0 prints on every copy, page n only on copy n.
package com.landicorp.mpos.allinpay.reader.model;

public abstract class MPosAIPPrintLine {

    public enum AlignPosition {
        LEFT, MID, RIGHT
    }

    public enum Font {
        NORMAL, ZOME2X2
    }

    private final byte page;

    protected MPosAIPPrintLine(AlignPosition align, byte page) {
        this.page = page;
    }

    public byte getPage() {
        return page;
    }
}
