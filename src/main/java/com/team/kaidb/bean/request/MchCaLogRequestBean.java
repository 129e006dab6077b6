/*
 * Describes one member-account operation log entry. It serialises the entry as a POST map or as a
 * query string, both with the same eight keys. In getParams only the two name fields go through
 * Uri.encode, and the other six values are appended as they are. toString gives a quoted dump of
 * all eight fields.
 */
package com.team.kaidb.bean.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MchCaLogRequestBean implements IRequestBean {


    /**
     * bizId : 交易流水号
     * mchId : 商家编号
     * mchName : 商家名称
     * mchCaId : 会员id
     * mchCaName : 会员名称
     * opType : 操作类型
     * payType : 卡种
     * opMoney : 交易金额
     */

    private String bizId;
    private String mchId;
    private String mchName;
    private String mchCaId;
    private String mchCaName;
    private String opType;
    private String payType;
    private String opMoney;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getMchName() {
        return mchName;
    }

    public void setMchName(String mchName) {
        this.mchName = mchName;
    }

    public String getMchCaId() {
        return mchCaId;
    }

    public void setMchCaId(String mchCaId) {
        this.mchCaId = mchCaId;
    }

    public String getMchCaName() {
        return mchCaName;
    }

    public void setMchCaName(String mchCaName) {
        this.mchCaName = mchCaName;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOpMoney() {
        return opMoney;
    }

    public void setOpMoney(String opMoney) {
        this.opMoney = opMoney;
    }

    public Map<String, String> getPostParams() {
        // The map holds raw values, including the names, and a null field becomes the text null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bizId", bizId + "");
        params.put("mchId", mchId + "");
        params.put("mchName", mchName + "");
        params.put("mchCaId", mchCaId + "");
        params.put("mchCaName", mchCaName + "");
        params.put("opType", opType + "");
        params.put("payType", payType + "");
        params.put("opMoney", opMoney + "");
        return params;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Appended unencoded, like mchId, mchCaId, opType, payType and opMoney, so these values
        // must not contain & or =. A null here yields bizId=null.
        sbParams.append("bizId=" + bizId);
        sbParams.append("&mchId=" + mchId);
        // Names are free text that may hold spaces or non-ASCII characters, so they are
        // percent-encoded. For example, a space becomes %20.
        sbParams.append("&mchName=" + Uri.encode(mchName));
        sbParams.append("&mchCaId=" + mchCaId);
        sbParams.append("&mchCaName=" + Uri.encode(mchCaName));
        sbParams.append("&opType=" + opType);
        sbParams.append("&payType=" + payType);
        sbParams.append("&opMoney=" + opMoney);
        return sbParams.toString();
    }

    @Override
    public String toString() {
        // Builds a debug text with each of the eight values in single quotes, so a null field
        // prints as 'null'.
        return "MchCaLogRequestBean{" +
               "bizId='" + bizId + '\'' +
               ", mchId='" + mchId + '\'' +
               ", mchName='" + mchName + '\'' +
               ", mchCaId='" + mchCaId + '\'' +
               ", mchCaName='" + mchCaName + '\'' +
               ", opType='" + opType + '\'' +
               ", payType='" + payType + '\'' +
               ", opMoney='" + opMoney + '\'' +
               '}';
    }
}
