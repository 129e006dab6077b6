// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// One contactless offline record kept by the reader.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosAIPQpbocReadFlowResult {

    private final byte[] flowData;
    private final String panSerial;
    private final String pan;
    private final String amount;
    private final String date;
    private final String time;

    public MPosAIPQpbocReadFlowResult(byte[] flowData, String panSerial, String pan, String amount, String date,
            String time) {
        this.flowData = flowData;
        this.panSerial = panSerial;
        this.pan = pan;
        this.amount = amount;
        this.date = date;
        this.time = time;
    }

    public byte[] getFlowData() {
        return flowData;
    }

    public String getPanSerial() {
        return panSerial;
    }

    public String getPan() {
        return pan;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
