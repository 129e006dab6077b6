// Stand-in for the Landi mPOS reader SDK model class of the same name, written from its callers.
// Built by the library's MposLibUtils.createMPosEMVStartParameter.
package com.landicorp.mpos.allinpay.reader.model;

public class MPosEMVStartParameter {

    private final byte tradeType;
    private final String amount;
    private final String otherAmount;
    private final String date;
    private final String time;

    public MPosEMVStartParameter(boolean forceOnline, byte tradeType, String amount, String otherAmount, String date,
            String time) {
        this.tradeType = tradeType;
        this.amount = amount;
        this.otherAmount = otherAmount;
        this.date = date;
        this.time = time;
    }

    public byte getTradeType() {
        return tradeType;
    }

    public String getAmount() {
        return amount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    /** yyMMdd */
    public String getDate() {
        return date;
    }

    /** HHmmss */
    public String getTime() {
        return time;
    }
}
