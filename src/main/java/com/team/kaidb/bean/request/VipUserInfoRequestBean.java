/*
 * Holds a member card number and password and renders them as "cardNo=…&password=…" for getParams.
 */
package com.team.kaidb.bean.request;

public class VipUserInfoRequestBean implements IRequestBean {


    /**
     * cardNo : 会员卡号
     * password : 会员卡密码
     */

    private String cardNo;
    private String password;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Values go in as given, and an unset field prints as "null", e.g.
        // "cardNo=8001&password=null".
        sbParams.append("cardNo=" + cardNo);
        sbParams.append("&password=" + password);
        return sbParams.toString();
    }

}
