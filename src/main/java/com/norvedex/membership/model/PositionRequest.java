/*
 * Request bean of eighteen String properties, serialised by BaseRequest.geneteToParamStr into one
 * JSON object keyed by the getter-derived names. Unlike LoginRequest it extends BaseRequest
 * directly, so it repeats username, password, devicecd, appver and sign instead of inheriting
 * them. A change to one class's keys is not picked up by the other. Every value is text, including
 * year and datetime, so no format or range checks happen here, and fields left null are dropped
 * from the JSON.
 */
package com.norvedex.membership.model;

import com.norvedex.core.model.BaseRequest;

/**
 * 位置信息上报请求
 */
public class PositionRequest extends BaseRequest {
    private String appcd;
    private String appver;
    private String hwver;
    private String devicecd;
    private String apptype;
    private String username;
    private String password;
    private String transtype;
    /**
     * year and datetime are separate text fields; nothing here checks that they agree.
     */
    private String year;
    private String datetime;
    /**
     * Held as a single string; whatever encoding of the location the caller chose is sent
     * unchanged.
     */
    private String position;
    /**
     * Sent as whatever string the caller computed; this class does not derive it from the other
     * fields.
     */
    private String sign;
    private String desc;
    private String province;
    private String city;
    private String district;
    private String code;
    /**
     * fastjson takes the key from getAdCode, giving adCode, so this key keeps its mixed case while
     * its neighbours are all lower case.
     */
    private String adCode;

    public String getAppcd() {
        return appcd;
    }

    public void setAppcd(String appcd) {
        this.appcd = appcd;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getHwver() {
        return hwver;
    }

    public void setHwver(String hwver) {
        this.hwver = hwver;
    }

    public String getDevicecd() {
        return devicecd;
    }

    public void setDevicecd(String devicecd) {
        this.devicecd = devicecd;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTranstype() {
        return transtype;
    }

    public void setTranstype(String transtype) {
        this.transtype = transtype;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
