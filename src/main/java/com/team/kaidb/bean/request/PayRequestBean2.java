/*
 * Has the same shape as PayRequestBean1 but uses the merchant id instead of the WeChat merchant
 * id. getParams joins mchId, mchOrderNo, payMoney and mchCaId with & and does no encoding.
 */
package com.team.kaidb.bean.request;

public class PayRequestBean2 implements IRequestBean {


    /**
     * mchId : 商家编号
     * mchOrderNo : 商家流水号
     * payMoney : 支付金额
     * mchCaId : 会员id
     */

    private String mchId;
    private String mchOrderNo;
    private String payMoney;
    private String mchCaId;

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getMchOrderNo() {
        return mchOrderNo;
    }

    public void setMchOrderNo(String mchOrderNo) {
        this.mchOrderNo = mchOrderNo;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getMchCaId() {
        return mchCaId;
    }

    public void setMchCaId(String mchCaId) {
        this.mchCaId = mchCaId;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("mchId=" + mchId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        // payMoney is sent exactly as the caller set it, for example 0.01 gives payMoney=0.01. No
        // rounding or check is done here.
        sbParams.append("&payMoney=" + payMoney);
        sbParams.append("&mchCaId=" + mchCaId);
        return sbParams.toString();
    }



}
