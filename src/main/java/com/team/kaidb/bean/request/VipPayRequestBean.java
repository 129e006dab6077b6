/*
 * Holds the fields for a member-card payment and renders them, in a fixed order, as form text for
 * getParams.
 */
package com.team.kaidb.bean.request;

public class VipPayRequestBean implements IRequestBean {


    /**
     * cardNo : 会员卡号
     * payMoney : 支付金额
     * password : 会员卡密码
     * mchId : 商家编号
     */

    private String cardNo;
    private String payMoney;
    private String password;
    private String mchId;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Values are appended as given, and an unset field prints as "null": with only cardNo
        // "8001" set, the result is "cardNo=8001&payMoney=null&password=null&mchId=null".
        sbParams.append("cardNo=" + cardNo);
        sbParams.append("&payMoney=" + payMoney);
        sbParams.append("&password=" + password);
        sbParams.append("&mchId=" + mchId);
        return sbParams.toString();
    }

}
