/*
 * Passes an MchCaLogRequestBean to a ModelCodeDataImpl and relays the outcome to the view. The
 * parsed MchCaLogResponseBean goes to addMchCaLogSuccess, and the error text goes to
 * addMchCaLogFaild. The listener is built with the response class it should yield, and the
 * presenter keeps the view given at construction.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.MchCaLogRequestBean;
import com.team.kaidb.bean.response.MchCaLogResponseBean;
import com.team.kaidb.model.IModelCodeData;
import com.team.kaidb.model.impl.ModelCodeDataImpl;
import com.team.kaidb.presenter.CodePresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.ICodeView;

public class CodePrenseterImpl implements CodePresenter {
    private ICodeView view;
    private IModelCodeData model = new ModelCodeDataImpl();

    public CodePrenseterImpl(ICodeView view) {
        this.view = view;
    }

    @Override
    public void addMchCaLog(MchCaLogRequestBean requestBean, Context context) {
        model.addMchCaLog(requestBean, new BeanLoadListener<MchCaLogResponseBean>(MchCaLogResponseBean.class) {
            @Override
            public void onSuccess(MchCaLogResponseBean result) {
                view.addMchCaLogSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.addMchCaLogFaild(errorMsg);
            }
        });
    }
}
