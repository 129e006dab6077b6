/*
 * Carries an order number and an optional WeChat merchant id for a close-order call. It renders
 * them either as a string map through getPostParams or as a query string through getParams, and
 * both forms hold the same two keys.
 */
package com.team.kaidb.bean.request;

import java.util.HashMap;
import java.util.Map;

public class CloseOrderRequestBean implements IRequestBean {


    /**
     * weiXinMchId : 微信商户号，非必填
     * mchOrderNo
     */

    private String mchOrderNo;
    private String weiXinMchId;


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

    public Map<String, String> getPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Appending "" turns a null field into the text null instead of a null map value.
        params.put("weiXinMchId", weiXinMchId + "");
        params.put("mchOrderNo", mchOrderNo + "");
        return params;
    }


    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("weiXinMchId=" + weiXinMchId);
        sbParams.append("&mchOrderNo=" + mchOrderNo);
        return sbParams.toString();
    }
}
