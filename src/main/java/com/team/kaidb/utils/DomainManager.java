/*
 * Builds the server URLs the app calls by joining a base domain, an endpoint path and, for the
 * GET-style builders, "?" plus the request bean's getParams(). The POST-style builders return the
 * same endpoint with no query string. buildDomain must run before getInstance, which otherwise
 * throws NullPointerException. Because the domain is appended directly before "app/...", it must
 * end with "/" for the paths to join correctly.
 */
package com.team.kaidb.utils;

import com.belnofen.utils.L;
import com.team.kaidb.bean.request.IRequestBean;

public class DomainManager {
    /**
     * This is static, so every constructor call overwrites it for all instances. Until buildDomain
     * or the constructor runs it is empty, which leaves URLs relative, such as
     * "app/login.action?...".
     */
    private static String localDomain = "";
    private static DomainManager instance;

    /**
     * This public constructor also replaces the shared domain, although getInstance returns only
     * the object that buildDomain stored.
     */
    public DomainManager(String domain) {
        localDomain = domain;
    }

    /**
     * Fails fast with NullPointerException before buildDomain has run.
     */
    public static DomainManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("call buildDomain first!!!");
        }
        return instance;
    }

    /**
     * Returns a fixed address that does not depend on localDomain.
     */
    public String getImageUlr(){
        return "http://www.images.example";
    }

    /**
     * Each call replaces both the singleton and the shared domain.
     */
    public static void buildDomain(String domain) {
        instance = new DomainManager(domain);
    }

    public String getLoginUrl(IRequestBean loginRequest) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/login.action?")
                .append(loginRequest.getParams());
        return stringBuilder.toString();
    }

    public String getVipRecharge(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/vipRecharge.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }

    /**
     * POST counterpart of getVipRecharge: same endpoint, with no "?" and no parameters appended.
     */
    public String getVipRechargePost(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/vipRecharge.action");
        return stringBuilder.toString();
    }

    /**
     * Puts the password-update parameters in the query string.
     */
    public String getModifyUrl(IRequestBean requestBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/updatePassword.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }

    /**
     * Builds the weiXinPay endpoint with the bean's parameters in the query string.
     */
    public String getPayWx(IRequestBean payBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/weiXinPay.action?")
                .append(payBean.getParams());
        return stringBuilder.toString();
    }
    /**
     * Builds the aliPay endpoint in the same way as getPayWx.
     */
    public String getPayAli(IRequestBean payBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/aliPay.action?")
                .append(payBean.getParams());
        return stringBuilder.toString();
    }

    public String getVipUserInfo(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/vipUserInfo.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }

    /**
     * GET form of the vipPay endpoint; getVipPayPos returns the same path without a query string.
     */
    public String getVipPay(IRequestBean payBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/vipPay.action?")
                .append(payBean.getParams());
        return stringBuilder.toString();
    }

    public String getVipPayPos(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/vipPay.action");
        return stringBuilder.toString();
    }
    /**
     * Returns the bare orderForm path with no query string.
     */
    public String getOrderForm(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/orderForm.action");
        return stringBuilder.toString();
    }
    /**
     * Builds the queryResult endpoint with the bean's parameters appended after "?".
     */
    public String getQuerySuccess(IRequestBean requestBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/queryResult.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }

    /**
     * GET form of revocationPay; getRevocationPayPost gives the bare path.
     */
    public String getRevocationPay(IRequestBean revBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain).append("app/revocationPay.action?")
                .append(revBean.getParams());
        return stringBuilder.toString();
    }

    public String getRevocationPayPost(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain).append("app/revocationPay.action");
        return stringBuilder.toString();
    }

    /**
     * Uses the refundQuery endpoint rather than revocationPay; the GET form carries the parameters
     * and the Post form below carries none.
     */
    public String getRevocationPayQuery(IRequestBean revBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain).append("app/refundQuery.action?")
                .append(revBean.getParams());
        return stringBuilder.toString();
    }

    public String getRevocationPayQueryPost(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain).append("app/refundQuery.action");
        return stringBuilder.toString();
    }



    /**
     * GET form of addFundsFlow; getFundsFlowPost returns the bare path.
     */
    public String getFundsFlow(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/addFundsFlow.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }

    public String getFundsFlowPost(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/addFundsFlow.action");

        L.wj("url:" + stringBuilder.toString());
        return stringBuilder.toString();
    }
    /**
     * Parameterless endpoint for fetching the Android version information.
     */
    public String getVersion(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/getAndroidVersion.action");
        return stringBuilder.toString();
    }
    /**
     * GET form of addMchCaLog; getMchCaLogPost returns the same path without parameters.
     */
    public String getMchCaLog(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/addMchCaLog.action?")
                .append(requestBean.getParams());
        return stringBuilder.toString();
    }
    public String getMchCaLogPost(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/addMchCaLog.action");
        return stringBuilder.toString();
    }


    /**
     * Returns the bare closeOrder path with no query string.
     */
    public String getCloseOrderUrl(IRequestBean requestBean){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(localDomain)
                .append("app/closeOrder.action");
        return stringBuilder.toString();
    }
}
