/*
 * Presenter contract that loads order data for an OrderFormRequestBean.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.OrderFormRequestBean;

public interface OrderFormPresenter {
    public void getOrderForm(OrderFormRequestBean requestBean, Context context);
}
