/*
 * Holds login credentials. It renders them as an encoded query string and saves or restores them
 * through SPUtils. setShared writes the three fields under their own key names. getShared reads
 * them back into a new instance and leaves this one unchanged, so callers must use the returned
 * bean.
 */
package com.team.kaidb.bean.request;

import android.net.Uri;

import com.team.kaidb.utils.SPUtils;

public class LoginRequestBean implements IRequestBean,IShareBean {


    /**
     * mchId : 商家编号
     * mchCaNo : 会员号
     * password : 登录密码
     */


    private String mchId;
    private String mchCaNo;
    private String password;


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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public String getParams() {
        StringBuilder sbParams = new StringBuilder();
        // Uri.encode escapes reserved characters, so a value containing & or = stays a single
        // parameter.
        sbParams.append("mchId=" + Uri.encode(mchId));
        sbParams.append("&mchCaNo=" + Uri.encode(mchCaNo));
        sbParams.append("&password=" + Uri.encode(password));

        return sbParams.toString();
    }


    @Override
    public void setShared(SPUtils utils) {
        // The + "" stores a null field as the text null.
        utils.setString("mchId", mchId + "");
        utils.setString("mchCaNo", mchCaNo + "");
        utils.setString("password", password + "");
    }

    @Override
    public IShareBean getShared(SPUtils utils) {
        LoginRequestBean shareBean = new LoginRequestBean();
        shareBean.setMchId(utils.getString("mchId"));
        shareBean.setMchCaNo(utils.getString("mchCaNo"));
        shareBean.setPassword(utils.getString("password"));
        return shareBean;
    }
}
