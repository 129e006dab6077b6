/*
 * Five String properties that BaseRequest.geneteToParamStr turns into JSON keys named after the
 * getters, with null ones left out. ManagerVerifyRequest, ModifyPasswordRequest and
 * QueryTraceRequest all extend this class, so renaming a property here changes the keys every one
 * of them sends.
 */
package com.norvedex.membership.model;

import com.norvedex.core.model.BaseRequest;

/**
 * 登录请求;密码与签名("10000|版本|设备号|用户名")以应用证书公钥加密后上送
 */
public class LoginRequest extends BaseRequest {
    private String appver;
    private String username;
    private String devicecd;
    private String password;
    private String sign;

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevicecd() {
        return devicecd;
    }

    public void setDevicecd(String devicecd) {
        this.devicecd = devicecd;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
