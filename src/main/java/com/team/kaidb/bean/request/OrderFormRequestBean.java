/*
 * Requests order records for one merchant and one transaction time. It provides them as a map or
 * as a query string, both with the keys mchId and opDateTime.
 */
package com.team.kaidb.bean.request;

import java.util.HashMap;
import java.util.Map;

public class OrderFormRequestBean implements  IRequestBean {

    /**
     * mchId : 商家编号
     * opDateTime : 交易时间
     */

    private String mchId;
    private String opDateTime;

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

    public Map<String, String> getPostParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Values go in as they are, with no + "", so a null field becomes a null map value rather
        // than the text null.
        params.put("mchId", mchId);
        params.put("opDateTime", opDateTime);
        return params;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Neither value is encoded, so a space in opDateTime is sent as a raw space.
        sbParams.append("mchId=" + mchId);
        sbParams.append("&opDateTime=" + opDateTime);
        return sbParams.toString();
    }


}
