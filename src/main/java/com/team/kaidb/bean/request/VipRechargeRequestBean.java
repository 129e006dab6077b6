/*
 * Carries a card number, leftTotal and merchant id for a member card request. getParams joins them
 * unencoded in the order cardNo, leftTotal, mchId.
 */
package com.team.kaidb.bean.request;

public class VipRechargeRequestBean implements IRequestBean {


    /**
     * cardNo : 会员卡号
     * leftTotal : 查询流量码
     * mchId : 商家编号
     */

    private String cardNo;
    private String leftTotal;
    private String mchId;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getLeftTotal() {
        return leftTotal;
    }

    public void setLeftTotal(String leftTotal) {
        this.leftTotal = leftTotal;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // A null field gives, for example, cardNo=null. Card 88 with leftTotal 5 and merchant 3
        // gives cardNo=88&leftTotal=5&mchId=3.
        sbParams.append("cardNo=" + cardNo);
        sbParams.append("&leftTotal=" + leftTotal);
        sbParams.append("&mchId=" + mchId);
        return sbParams.toString();
    }

}
