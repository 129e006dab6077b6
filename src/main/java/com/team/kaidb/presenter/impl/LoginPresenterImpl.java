/*
 * Runs login: shows the view's dialog, asks a ModelLoginDataImpl for the login data and hides the
 * dialog on either outcome before reporting. On success the LoginResponseBean is stored in
 * KDBApplication before loginSuccess runs, so code in that callback can read it from the
 * application.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.response.LoginResponseBean;
import com.team.kaidb.model.IModelLoginData;
import com.team.kaidb.model.impl.ModelLoginDataImpl;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IViewLogin;

public class LoginPresenterImpl {
    private IViewLogin view;
    private IModelLoginData model = new ModelLoginDataImpl();

    public LoginPresenterImpl(IViewLogin view) {
        this.view = view;
    }

    public void login(LoginRequestBean requestBean, Context context) {
        view.showDialog();
        model.getLoginData(requestBean, new BeanLoadListener<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean result) {
                // Hidden first on both paths, so the dialog never outlives the request.
                view.hideDialog();
                // Stored before the view is told, so the bean is already in place when
                // loginSuccess runs.
                KDBApplication.getInstance().setLoginResponseBean(result);
                view.loginSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.hideDialog();
                view.loginFaild(errorMsg);
            }
        });
    }
}
