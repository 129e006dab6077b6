/*
 * Presenter contract for a payment built from a PayRequestBean1.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.PayRequestBean1;

public interface PayPresenter {
    public void payWX(PayRequestBean1 requestBean, Context context);
}
