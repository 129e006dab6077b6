/*
 * Presenter contract that sends a revocation described by a RevocationRequestBean.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.RevocationRequestBean;

public interface RevocationPayPresenter {
    public void revocation(RevocationRequestBean requestBean, Context context);
}
