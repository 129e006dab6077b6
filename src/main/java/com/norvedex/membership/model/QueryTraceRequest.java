package com.norvedex.membership.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.norvedex.core.model.BaseRequest;

/**
 * 流水查询请求
 */
public class QueryTraceRequest extends BaseRequest {
    private String appver;
    private String username;
    private String devicecd;
    private String password;
    private String sign;
    private byte[] buffer;

    public String getAppver() {
        return appver;
    }

    public String getUsername() {
        return username;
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

    /**
     * 应用证书(DER),用于取公钥,不上送
     */
    @JSONField(serialize = false)
    public byte[] getBuffer() {
        return buffer;
    }
}
