/*
 * amount can be read back, while payCard and tradeType have setters but no getters, so code
 * outside this class cannot read them.
 */
package com.norvedex.core.model;

/**
 * 交易待签名信息
 */
public class TradeInfoForSign {
    private String amount;
    private String payCard;
    private int tradeType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPayCard(String payCard) {
        this.payCard = payCard;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
