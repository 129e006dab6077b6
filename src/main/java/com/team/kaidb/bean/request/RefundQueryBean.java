/*
 * Carries the identifiers for a refund lookup: WeChat merchant id, order number, transactionId,
 * outRefundNo and refundId. It emits them as a POST map or as a query string, each with all five
 * keys. Null fields are not dropped but sent as the text null, and no value is encoded.
 */
package com.team.kaidb.bean.request;

import java.util.HashMap;
import java.util.Map;

public class RefundQueryBean implements IRequestBean {


    /**
     * weiXinMchId : 微信商户号，非必填
     * mchOrderNo
     * transactionId
     * outRefundNo
     * refundId
     */

    private String weiXinMchId;
    private String mchOrderNo;
    private String transactionId;
    private String outRefundNo;
    private String refundId;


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

    public String getRefundId() {
        return refundId;
    }

    /**
     * setRefundIde is the only setter that assigns refundId, so callers must use it under this
     * name.
     */
    public void setRefundIde(String refundId) {
        this.refundId = refundId;
    }

    public Map<String, String> getPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Order of the put calls does not matter because HashMap keeps none. The + "" turns null
        // into the text null.
        params.put("weiXinMchId", weiXinMchId + "");
        params.put("mchOrderNo", mchOrderNo + "");
        params.put("transactionId", transactionId + "");
        params.put("outRefundNo", outRefundNo + "");
        params.put("refundId", refundId + "");

        return params;
    }

    @Override
    public String getParams() {
        // Every key is always written. For example, with only mchOrderNo set to A1 the result
        // begins weiXinMchId=null&mchOrderNo=A1.
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("weiXinMchId=" + weiXinMchId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        sbParams.append("&transactionId=" + transactionId);
        sbParams.append("&outRefundNo=" + outRefundNo);
        sbParams.append("&refundId=" + refundId);
        return sbParams.toString();
    }


}
