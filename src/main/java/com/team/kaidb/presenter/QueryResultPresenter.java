/*
 * Presenter contract for the query screen. It runs a query, records a funds-flow entry and sends a
 * member recharge, each from its own request bean.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.QueryRequestBean;
import com.team.kaidb.bean.request.VipRechargeRequestBean;

public interface QueryResultPresenter {
    public void query(QueryRequestBean requestBean, Context context);

    public void addFundsFlow(FundsFlowRequestBean requestBean, Context context);

    public void vipRecharge(VipRechargeRequestBean requestBean, Context context);
}
