// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPPrintTextLine extends MPosAIPPrintLine {

    private final String text;

    public MPosAIPPrintTextLine(AlignPosition align, Font font, byte page, String text) {
        super(align, page);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
