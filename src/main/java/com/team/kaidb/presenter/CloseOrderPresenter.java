/*
 * Presenter contract for closing an order described by a CloseOrderRequestBean.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.CloseOrderRequestBean;

public interface CloseOrderPresenter {
    public void closeOrder(CloseOrderRequestBean requestBean, Context context);
}
