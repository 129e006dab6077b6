/*
 * Presenter contract that submits the request in an MchCaLogRequestBean through addMchCaLog.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.MchCaLogRequestBean;

public interface CodePresenter {
    public void addMchCaLog(MchCaLogRequestBean requestBean, Context context);
}
