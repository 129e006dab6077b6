/*
 * Adds the raw quato string to LoginResponse; it is stored unparsed, so any splitting happens
 * outside this class.
 */
package com.norvedex.membership.model;

/**
 * 商户信息应答:商户、终端及其业务限额("业务代码_限额|业务代码_限额",由Quato.analysis解析)
 */
public class QueryMerchantInfoResponse extends LoginResponse {
    private String quato;

    public String getQuato() {
        return quato;
    }

    public void setQuato(String quato) {
        this.quato = quato;
    }
}
