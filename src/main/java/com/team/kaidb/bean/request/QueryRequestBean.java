/*
 * Builds an order lookup query. weiXinMchId is always present, with an empty value when it is
 * null. Each order number is added only when it is non-empty.
 */
package com.team.kaidb.bean.request;

import android.text.TextUtils;

public class QueryRequestBean implements IRequestBean {


    /**
     * weiXinMchId : 微信商户ID，可空
     * mchOrderNo : 为空时不加入参数
     * thirdOrderNo : 为空时不加入参数
     */

    private String weiXinMchId;
    private String mchOrderNo;
    private String thirdOrderNo;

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

    public String getThirdOrderNo() {
        return thirdOrderNo;
    }

    public void setThirdOrderNo(String thirdOrderNo) {
        this.thirdOrderNo = thirdOrderNo;
    }


    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Mapping null to an empty value keeps the key in the output, for example weiXinMchId=.
        sbParams.append("weiXinMchId=" + (weiXinMchId == null ? "" : weiXinMchId));

        // TextUtils.isEmpty treats null and "" the same. With mchOrderNo A1 and no thirdOrderNo,
        // the result is weiXinMchId=&mchOrderNo=A1.
        if (!TextUtils.isEmpty(mchOrderNo)) {
            sbParams.append("&mchOrderNo=" + mchOrderNo);
        }
        if (!TextUtils.isEmpty(thirdOrderNo)) {
            sbParams.append("&thirdOrderNo=" + thirdOrderNo);
        }

        return sbParams.toString();
    }
}
