/*
 * Fetches order-form data through its model while the view shows a dialog. The BeanLoadListener
 * passed to the model parses the reply into an OrderFormResponseBean and gives it to
 * orderFormSuccess, or gives an error text to orderFormFaild.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.OrderFormRequestBean;
import com.team.kaidb.bean.response.OrderFormResponseBean;
import com.team.kaidb.model.IModelOrderFormData;
import com.team.kaidb.model.impl.ModelOrderFormDataImpl;
import com.team.kaidb.presenter.OrderFormPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IOrderFormView;

public class OrderFormPresenterImpl implements OrderFormPresenter {
    private IOrderFormView view;
    private IModelOrderFormData model = new ModelOrderFormDataImpl();

    public OrderFormPresenterImpl(IOrderFormView view) {
        this.view = view;
    }

    @Override
    public void getOrderForm(OrderFormRequestBean requestBean, Context context) {
        // The dialog is shown before the request starts. Both callbacks hide it before they
        // report, so it is dismissed on success and on failure alike, and the view never gets a
        // result with the dialog still up.
        view.showDialog();
        model.getOrderFormData(requestBean, new BeanLoadListener<OrderFormResponseBean>(OrderFormResponseBean.class) {
            @Override
            public void onSuccess(OrderFormResponseBean result) {
                view.hideDialog();
                view.orderFormSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.hideDialog();
                view.orderFormFaild(errorMsg);
            }
        });
    }
}
