/*
 * Sends a payment revocation request to its model and reports back through the view. The
 * BeanLoadListener parses the reply into a RevocationResponseBean for revocationSuccess. Transport
 * errors, replies that cannot be parsed, and empty parses go to revocationFaild as text.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.RevocationRequestBean;
import com.team.kaidb.bean.response.RevocationResponseBean;
import com.team.kaidb.model.IModelRevocatonData;
import com.team.kaidb.model.impl.ModelRevocationDataImpl;
import com.team.kaidb.presenter.RevocationPayPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IRevocationPayView;

public class RevocationPayPresenterImpl implements RevocationPayPresenter {
    private IRevocationPayView view;
    private IModelRevocatonData model = new ModelRevocationDataImpl();

    public RevocationPayPresenterImpl(IRevocationPayView view) {
        this.view = view;
    }

    @Override
    public void revocation(RevocationRequestBean requestBean, Context context) {
        // No dialog is shown here, so between this call and one of the two callbacks the view gets
        // no signal that a revocation is in progress.
        model.revocationPay(requestBean, new BeanLoadListener<RevocationResponseBean>(RevocationResponseBean.class) {
            @Override
            public void onSuccess(RevocationResponseBean result) {
                view.revocationSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.revocationFaild(errorMsg);
            }
        });
    }
}
