/*
 * Starts a WX payment through its model with a dialog on the view. The parsed PayResponseBean goes
 * to paySuccess, and a transport or parse error goes to payFaild as text.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.PayRequestBean1;
import com.team.kaidb.bean.response.PayResponseBean;
import com.team.kaidb.model.IModelPayData;
import com.team.kaidb.model.impl.ModelPayDataImpl;
import com.team.kaidb.presenter.PayPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IPayView;

public class PayPresenterImpl implements PayPresenter {
    private IPayView view;
    private IModelPayData model = new ModelPayDataImpl();

    public PayPresenterImpl(IPayView view) {
        this.view = view;
    }

    @Override
    public void payWX(PayRequestBean1 requestBean, Context context) {
        view.showDialog();
        model.getPayWXData(requestBean, new BeanLoadListener<PayResponseBean>(PayResponseBean.class) {
            @Override
            public void onSuccess(PayResponseBean result) {
                // Both branches hide the dialog before reporting, so no dialog is left on screen
                // whichever way the payment ends. Hiding first also means a view that opens
                // another screen in paySuccess does so after the dialog is gone.
                view.hideDialog();
                view.paySuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.hideDialog();
                view.payFaild(errorMsg);
            }
        });
    }
}
