/*
 * Presenter contract that sends a ModifyRequestBean through modify.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.ModifyRequestBean;

public interface ModifyPresenter {
    public void modify(ModifyRequestBean requestBean, Context context);
}
