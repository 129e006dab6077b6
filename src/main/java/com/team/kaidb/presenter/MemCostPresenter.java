/*
 * Presenter contract for the member-card screen. It looks up a member by card number and password,
 * pays from the card and records a funds-flow entry, each from its own request bean.
 */
package com.team.kaidb.presenter;

import android.content.Context;

import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.VipPayRequestBean;
import com.team.kaidb.bean.request.VipUserInfoRequestBean;

public interface MemCostPresenter {
    public void vipUserInfo(VipUserInfoRequestBean requestBean, Context context);

    public void vipPay(VipPayRequestBean requestBean, Context context);

    public void addFundsFlow(FundsFlowRequestBean requestBean, Context context);
}
