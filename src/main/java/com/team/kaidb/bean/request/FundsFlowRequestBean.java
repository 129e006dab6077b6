/*
 * Holds one funds-flow record and serialises it in two ways. getPostParams gives a key-to-string
 * map and getParams gives a query string, both with the same ten keys. The setters can be called
 * in any order before serialising, and nothing here checks or encodes the values.
 */
package com.team.kaidb.bean.request;

import java.util.HashMap;
import java.util.Map;

public class FundsFlowRequestBean implements IRequestBean {


    /**
     * mchId : 商家编号
     * opDateTime : 交易时间 yyyy-MM-dd HH:mm:ss
     * cardNo : 会员卡号
     * payType : 支付类型
     * payMoney : 支付金额
     * mchCaId : 会员ID
     * mchOrderNo : 商家流水号
     * thirdOrderNo : 交易流水号
     * remark : 说明
     */

    private String mchId;
    /**
     * Kept as plain text in both serialisations, and no date parsing happens here. The field notes
     * give its form as yyyy-MM-dd HH:mm:ss.
     */
    private String opDateTime;
    private String cardNo;
    private String payType;
    /**
     * The amount is a String, so its format (e.g. 12.50) is whatever the caller set, and this
     * class does no arithmetic on it.
     */
    private String payMoney;
    private String mchCaId;
    private String mchOrderNo;
    private String thirdOrderNo;
    private String remark;
    /**
     * leftTotal has no entry in the field notes above, but both getPostParams and getParams send
     * it.
     */
    private String leftTotal;

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getOpDateTime() {
        return opDateTime;
    }

    public void setOpDateTime(String opDateTime) {
        this.opDateTime = opDateTime;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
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

    public String getMchOrderNo() {
        return mchOrderNo;
    }

    public void setMchOrderNo(String mchOrderNo) {
        this.mchOrderNo = mchOrderNo;
    }

    public String getThirdOrderNo() {
        return thirdOrderNo;
    }

    public void setThirdOrderNo(String thirdOrderNo) {
        this.thirdOrderNo = thirdOrderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLeftTotal() {
        return leftTotal;
    }

    public void setLeftTotal(String leftTotal) {
        this.leftTotal = leftTotal;
    }

    public Map<String, String> getPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        // HashMap keeps no key order. Each null field is stored as the text null because of the +
        // "" concatenation.
        params.put("mchId", mchId + "");
        params.put("opDateTime", opDateTime + "");
        params.put("cardNo", cardNo + "");
        params.put("payType", payType + "");
        params.put("payMoney", payMoney + "");
        params.put("mchCaId", mchCaId + "");
        params.put("mchOrderNo", mchOrderNo + "");
        params.put("thirdOrderNo", thirdOrderNo + "");
        params.put("remark", remark + "");
        params.put("leftTotal", leftTotal + "");
        return params;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Pairs are joined with & and no value is URL-encoded, so callers must keep & and = out of
        // the values. A null field shows up as, for example, cardNo=null.
        sbParams.append("mchId=" + mchId);
        sbParams.append("&opDateTime=" + opDateTime);
        sbParams.append("&cardNo=" + cardNo);
        sbParams.append("&payType=" + payType);
        sbParams.append("&payMoney=" + payMoney);
        sbParams.append("&mchCaId=" + mchCaId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        sbParams.append("&thirdOrderNo=" + thirdOrderNo);
        sbParams.append("&remark=" + remark);
        sbParams.append("&leftTotal=" + leftTotal);

        return sbParams.toString();
    }

    @Override
    public String toString() {
        // Builds a debug text with each value in single quotes, so a null field prints as 'null'.
        return "FundsFlowRequestBean{" +
               "mchId='" + mchId + '\'' +
               ", opDateTime='" + opDateTime + '\'' +
               ", cardNo='" + cardNo + '\'' +
               ", payType='" + payType + '\'' +
               ", payMoney='" + payMoney + '\'' +
               ", mchCaId='" + mchCaId + '\'' +
               ", mchOrderNo='" + mchOrderNo + '\'' +
               ", thirdOrderNo='" + thirdOrderNo + '\'' +
               ", remark='" + remark + '\'' +
               '}';
    }
}
