/*
 * Gives one view three operations backed by the same model: a query, adding a funds-flow record,
 * and a VIP recharge. Each works the same way. The request bean goes to the model together with a
 * BeanLoadListener typed to that operation's response bean. The listener then sends the parsed
 * bean to the view's matching success method, or an error text to its matching failure method. No
 * dialog is shown, and the only state kept is the view and model set at construction.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.QueryRequestBean;
import com.team.kaidb.bean.request.VipRechargeRequestBean;
import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.QueryResonseBean;
import com.team.kaidb.bean.response.VipRechargeResponseBean;
import com.team.kaidb.model.IModelQuery;
import com.team.kaidb.model.impl.ModelQueryDataImpl;
import com.team.kaidb.presenter.QueryResultPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IQueryView;

public class QueryResultPresenterImpl implements QueryResultPresenter {
    private IQueryView view;
    private IModelQuery model = new ModelQueryDataImpl();

    public QueryResultPresenterImpl(IQueryView view) {
        this.view = view;
    }

    @Override
    public void query(QueryRequestBean requestBean, Context context) {
        // The class token passed to the listener is what Gson builds from the reply, so it has to
        // match the listener's type argument, or onSuccess gets the wrong type.
        model.getQueryData(requestBean, new BeanLoadListener<QueryResonseBean>(QueryResonseBean.class) {
            @Override
            public void onSuccess(QueryResonseBean result) {
                view.queryResultSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.queryResultFaild(errorMsg);
            }
        });
    }

    @Override
    public void addFundsFlow(FundsFlowRequestBean requestBean, Context context) {
        // Each call builds its own listener, so replies to different operations, even ones running
        // at the same time, reach only their own pair of view methods.
        model.addFundFlow(requestBean, new BeanLoadListener<FundsFlowResponseBean>(FundsFlowResponseBean.class) {
            @Override
            public void onSuccess(FundsFlowResponseBean result) {
                view.addFundsFlowSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.addFundsFlowFaild(errorMsg);
            }
        });
    }

    @Override
    public void vipRecharge(VipRechargeRequestBean requestBean, Context context) {
        model.getVipRechargeData(requestBean, new BeanLoadListener<VipRechargeResponseBean>(VipRechargeResponseBean.class) {
            @Override
            public void onSuccess(VipRechargeResponseBean result) {
                view.vipRechargeSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.vipRechargeFaild(errorMsg);
            }
        });
    }
}
