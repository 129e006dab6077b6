// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// The signature image (JBIG data for the printer) as a print line.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPPrintElecSignCache extends MPosAIPPrintLine {

    private final byte[] image;

    public MPosAIPPrintElecSignCache(AlignPosition align, byte page, byte[] image) {
        super(align, page);
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
