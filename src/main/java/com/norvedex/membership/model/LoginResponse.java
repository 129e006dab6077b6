/*
 * Adds mchtCd, mchtName and termCd to CommonResponse, so a login reply also carries failMesg;
 * QueryMerchantInfoResponse extends this class and inherits all three.
 */
package com.norvedex.membership.model;

/**
 * 登录应答:用户所属商户与终端
 */
public class LoginResponse extends CommonResponse {
    private String mchtCd;
    private String mchtName;
    private String termCd;

    public String getMchtCd() {
        return mchtCd;
    }

    public void setMchtCd(String mchtCd) {
        this.mchtCd = mchtCd;
    }

    public String getMchtName() {
        return mchtName;
    }

    public void setMchtName(String mchtName) {
        this.mchtName = mchtName;
    }

    public String getTermCd() {
        return termCd;
    }

    public void setTermCd(String termCd) {
        this.termCd = termCd;
    }
}
