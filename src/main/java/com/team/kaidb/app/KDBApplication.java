/*
 * Holds the process-wide application object and two shared response beans, and works out from them
 * whether each payment channel is enabled. The two beans are set from outside through the setters.
 * Each open method reads both beans and returns true only when that channel's merchant switch and
 * version flag are both 1. onCreate stores the instance for getInstance, then sets up the request
 * queue, the base domain and SPUtils, in that order.
 */
package com.team.kaidb.app;

import android.app.Application;

import com.team.kaidb.bean.response.LoginResponseBean;
import com.team.kaidb.bean.response.VersionResponseBean;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.volley.VolleryRequest;

public class KDBApplication extends Application {

    public static final boolean test = true;
    /**
     * test && false is false whatever value test has, so this flag is always false.
     */
    public static final boolean noHttpTest = test && false;
    private static KDBApplication instance;

    private LoginResponseBean mLoginResponseBean;
    private VersionResponseBean mVersionResponseBean;

    /**
     * Returns null until onCreate has run, because that is the only place instance is assigned.
     */
    public static KDBApplication getInstance() {
        return instance;
    }

    public LoginResponseBean getLoginResponseBean() {
        return mLoginResponseBean;
    }

    public void setLoginResponseBean(LoginResponseBean loginResponseBean) {
        this.mLoginResponseBean = loginResponseBean;
    }

    public VersionResponseBean getVersionResponseBean() {
        return mVersionResponseBean;
    }

    public void setVersionResponseBean(VersionResponseBean versionResponseBean) {
        this.mVersionResponseBean = versionResponseBean;
    }

    /********************
     * 交易开关
     *********************/

    public boolean openUnion() {
        // The null checks come first so the && chain stops before it reads a missing bean or
        // mchCa. For example, switchUnionpay 1 with unionFlag 0 gives false.
        return mLoginResponseBean != null && mVersionResponseBean != null &&
               mLoginResponseBean.mchCa != null && mLoginResponseBean.mchCa.switchUnionpay == 1 &&
               mVersionResponseBean.unionFlag == 1;
    }

    public boolean openWX() {
        // Uses the same rule as openUnion, with switchWeiXin and weixinFlag.
        return mLoginResponseBean != null && mVersionResponseBean != null &&
               mLoginResponseBean.mchCa != null && mLoginResponseBean.mchCa.switchWeiXin == 1 &&
               mVersionResponseBean.weixinFlag == 1;
    }

    public boolean openAli() {
        // Uses the same rule as openUnion, with switchAlipay and aliFlag.
        return mLoginResponseBean != null && mVersionResponseBean != null &&
               mLoginResponseBean.mchCa != null && mLoginResponseBean.mchCa.switchAlipay == 1 &&
               mVersionResponseBean.aliFlag == 1;
    }

    public boolean openMC() {
        // Uses the same rule as openUnion, with switchMC and mcFlag.
        return mLoginResponseBean != null && mVersionResponseBean != null &&
               mLoginResponseBean.mchCa != null && mLoginResponseBean.mchCa.switchMC == 1 &&
               mVersionResponseBean.mcFlag == 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers below are built, so getInstance already returns this object
        // while they run.
        instance = this;

        VolleryRequest.buildRequestQueue(this);

        // Passes the base address for requests as a fixed string.
        DomainManager.buildDomain("http://www.merchant-pay.example/");

        //初始化
        SPUtils.init(this);
    }
}
