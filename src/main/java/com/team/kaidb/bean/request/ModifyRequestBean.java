/*
 * Carries a member's password change: merchant id, member number, and the old and new passwords.
 * getParams percent-encodes all four into one query string. This bean has no POST map form.
 */
package com.team.kaidb.bean.request;

import android.net.Uri;

public class ModifyRequestBean implements IRequestBean {


    /**
     * mchId : 第一个参数
     * mchCaNo : 会员号
     * passwordOld : 原密码
     * passwordNew : 新密码
     */


    private String mchId;
    private String mchCaNo;
    private String passwordOld;
    private String passwordNew;


    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getMchCaNo() {
        return mchCaNo;
    }

    public void setMchCaNo(String mchCaNo) {
        this.mchCaNo = mchCaNo;
    }

    public String getPasswordOld() {
        return passwordOld;
    }

    public void setPasswordOld(String passwordOld) {
        this.passwordOld = passwordOld;
    }

    public String getPasswordNew() {
        return passwordNew;
    }

    public void setPasswordNew(String passwordNew) {
        this.passwordNew = passwordNew;
    }


    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("mchId=" + Uri.encode(mchId));
        sbParams.append("&mchCaNo=" + Uri.encode(mchCaNo));
        // Encoding keeps characters such as & or + from splitting or changing a password. For
        // example, a+b is sent as a%2Bb.
        sbParams.append("&passwordOld=" + Uri.encode(passwordOld));
        sbParams.append("&passwordNew=" + Uri.encode(passwordNew));

        return sbParams.toString();
    }


}
