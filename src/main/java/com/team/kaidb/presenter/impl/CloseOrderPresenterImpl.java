/*
 * Passes a close-order request to a ModelCloseOrderDataImpl and relays the outcome to the view.
 * The parsed CloseOrderResponseBean goes to closeOrderResultSuccess, and the error text goes to
 * closeOrderResultFaild. The listener is built with the response class it should yield. Each
 * presenter owns its own model instance and keeps the view given at construction.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.CloseOrderRequestBean;
import com.team.kaidb.bean.response.CloseOrderResponseBean;
import com.team.kaidb.model.IModelCloseOrderData;
import com.team.kaidb.model.impl.ModelCloseOrderDataImpl;
import com.team.kaidb.presenter.CloseOrderPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.ICloseOrderView;

public class CloseOrderPresenterImpl implements CloseOrderPresenter {
    private ICloseOrderView view;
    private IModelCloseOrderData model = new ModelCloseOrderDataImpl();

    public CloseOrderPresenterImpl(ICloseOrderView view) {
        this.view = view;
    }

    @Override
    public void closeOrder(CloseOrderRequestBean requestBean, Context context) {
        model.closeOrder(requestBean, new BeanLoadListener<CloseOrderResponseBean>(CloseOrderResponseBean.class) {
            @Override
            public void onSuccess(CloseOrderResponseBean result) {
                view.closeOrderResultSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.closeOrderResultFaild(errorMsg);
            }
        });
    }
}
