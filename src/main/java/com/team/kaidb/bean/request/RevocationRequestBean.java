/*
 * Holds the data for reversing a payment: WeChat merchant id, order and transaction ids,
 * outRefundNo, the total and paid amounts, the member id and the payment type. getPostParams and
 * getParams emit the same eight keys. Null fields become the text null in both forms, and nothing
 * is encoded.
 */
package com.team.kaidb.bean.request;

import java.util.HashMap;
import java.util.Map;

public class RevocationRequestBean implements IRequestBean {


    /**
     * weiXinMchId : 微信商户号，非必填
     * mchOrderNo :
     * transactionId :
     * outRefundNo
     * totalFee : 总金额
     * payMoney
     * mchCaId
     * payType
     */

    private String weiXinMchId;
    private String mchOrderNo;
    private String transactionId;
    private String outRefundNo;
    /**
     * totalFee and payMoney are set and sent separately, and nothing here compares them.
     */
    private String totalFee;
    private String payMoney;
    private String payType;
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

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMchCaId() {
        return mchCaId;
    }

    public void setMchCaId(String mchCaId) {
        this.mchCaId = mchCaId;
    }

    public Map<String, String> getPostParams() {
        // Every field goes into the map even when unset, so the receiver always gets all eight
        // keys.
        Map<String, String> params = new HashMap<String, String>();
        params.put("weiXinMchId", weiXinMchId + "");
        params.put("mchOrderNo", mchOrderNo + "");
        params.put("transactionId", transactionId + "");
        params.put("outRefundNo", outRefundNo + "");
        params.put("totalFee", totalFee + "");
        params.put("payMoney", payMoney + "");
        params.put("mchCaId", mchCaId + "");
        params.put("payType", payType + "");

        return params;
    }

    @Override
    public String getParams() {
        // Writes mchCaId before payType, the same order as the map, although the fields are
        // declared the other way round.
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("weiXinMchId=" + weiXinMchId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        sbParams.append("&transactionId=" + transactionId);
        sbParams.append("&outRefundNo=" + outRefundNo);
        sbParams.append("&totalFee=" + totalFee);
        sbParams.append("&payMoney=" + payMoney);
        sbParams.append("&mchCaId=" + mchCaId);
        sbParams.append("&payType=" + payType);
        return sbParams.toString();
    }


}
