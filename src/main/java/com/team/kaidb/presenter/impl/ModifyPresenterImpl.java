/*
 * Sends a modify request through its model and passes the answer back to the view. The model gets
 * a BeanLoadListener, which parses the reply into a ModifyResponseBean and calls modifySuccess
 * with it, or calls modifyFaild with an error text.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.ModifyRequestBean;
import com.team.kaidb.bean.response.ModifyResponseBean;
import com.team.kaidb.model.IModelModifyData;
import com.team.kaidb.model.impl.ModelModifyDataImpl;
import com.team.kaidb.presenter.ModifyPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IModifyView;

public class ModifyPresenterImpl implements ModifyPresenter {
    private IModifyView view;
    private IModelModifyData model = new ModelModifyDataImpl();

    public ModifyPresenterImpl(IModifyView view) {
        this.view = view;
    }

    @Override
    public void modify(ModifyRequestBean requestBean, Context context) {
        // The class token given to the listener is the type Gson parses into. A transport error, a
        // reply Gson cannot parse, or a reply that parses to null reaches onFaild, not onSuccess.
        model.getModifyData(requestBean, new BeanLoadListener<ModifyResponseBean>(ModifyResponseBean.class) {
            @Override
            public void onSuccess(ModifyResponseBean result) {
                view.modifySuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.modifyFaild(errorMsg);
            }
        });
    }
}
