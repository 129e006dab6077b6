/*
 * Holds a payment identified by WeChat merchant id, order number, amount and member id. It offers
 * only the query-string form through getParams, in that field order and with no encoding.
 */
package com.team.kaidb.bean.request;

public class PayRequestBean1 implements IRequestBean {

    private String weiXinMchId;
    private String mchOrderNo;
    private String payMoney;
    private String mchCaId;

    public String getWeiXinMchId() {
        return weiXinMchId;
    }

    public void setWeiXinMchId(String weiXinMchId) {
        this.weiXinMchId = weiXinMchId;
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
        // String concatenation turns a null field into text, so an unset id is sent as
        // weiXinMchId=null.
        sbParams.append("weiXinMchId=" + weiXinMchId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        sbParams.append("&payMoney=" + payMoney);
        sbParams.append("&mchCaId=" + mchCaId);
        return sbParams.toString();
    }


}
