/*
 * Loads version data at start-up through its model. On success it stores the parsed
 * VersionResponseBean on the KDBApplication singleton before telling the view, so code that reads
 * it from the application after startSuccess finds it set.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.response.VersionResponseBean;
import com.team.kaidb.model.IModelStartData;
import com.team.kaidb.model.impl.ModelStartDataImpl;
import com.team.kaidb.presenter.StartPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IViewStart;

public class StartPresenterImpl implements StartPresenter {
    private IViewStart view;
    private IModelStartData model = new ModelStartDataImpl();

    public StartPresenterImpl(IViewStart view) {
        this.view = view;
    }

    @Override
    public void getVersion(Context context) {
        model.getVersionData(new BeanLoadListener<VersionResponseBean>(VersionResponseBean.class) {
            @Override
            public void onSuccess(VersionResponseBean result) {
                // Storing comes before startSuccess, so anything the view starts from that
                // callback can already read the bean. On failure nothing is stored, and any bean
                // stored earlier stays in place.
                KDBApplication.getInstance().setVersionResponseBean(result);
                view.startSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.startFaild(errorMsg);
            }
        });
    }
}
