/*
 * Connects the member-card screen to a ModelMemCostDataImpl. Each of the three methods hands its
 * request bean to one model call, with a listener built for the matching response class. Success
 * goes to the view's matching …Success method and the error text to …Faild. All three share the
 * single model and view fields and keep nothing between calls.
 */
package com.team.kaidb.presenter.impl;

import android.content.Context;

import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.VipPayRequestBean;
import com.team.kaidb.bean.request.VipUserInfoRequestBean;
import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.VipPayResponseBean;
import com.team.kaidb.bean.response.VipUserInfoResponseBean;
import com.team.kaidb.model.IModelMemCostData;
import com.team.kaidb.model.impl.ModelMemCostDataImpl;
import com.team.kaidb.presenter.MemCostPresenter;
import com.team.kaidb.presenter.listener.BeanLoadListener;
import com.team.kaidb.ui.IMemCostView;

public class MemCostPresenterImpl implements MemCostPresenter {
    private IMemCostView view;
    private IModelMemCostData model = new ModelMemCostDataImpl();

    public MemCostPresenterImpl(IMemCostView view) {
        this.view = view;
    }

    @Override
    public void vipUserInfo(VipUserInfoRequestBean requestBean, Context context) {
        // Member lookup goes through getMenCostData; the reply is parsed as
        // VipUserInfoResponseBean and given to vipUserInfoSuccess.
        model.getMenCostData(requestBean, new BeanLoadListener<VipUserInfoResponseBean>(VipUserInfoResponseBean.class) {
            @Override
            public void onSuccess(VipUserInfoResponseBean result) {
                view.vipUserInfoSuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.vipUserInfoFaild(errorMsg);
            }
        });
    }

    @Override
    public void vipPay(VipPayRequestBean requestBean, Context context) {
        // Card payment goes through getVipPayData; the reply is parsed as VipPayResponseBean and
        // given to vipPaySuccess.
        model.getVipPayData(requestBean, new BeanLoadListener<VipPayResponseBean>(VipPayResponseBean.class) {
            @Override
            public void onSuccess(VipPayResponseBean result) {
                view.vipPaySuccess(result);
            }

            @Override
            public void onFaild(String errorMsg) {
                view.vipPayFaild(errorMsg);
            }
        });
    }

    @Override
    public void addFundsFlow(FundsFlowRequestBean requestBean, Context context) {
        // The funds-flow entry goes through addFundFlow; the reply is parsed as
        // FundsFlowResponseBean and given to addFundsFlowSuccess.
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
}
