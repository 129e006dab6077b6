/*
 * View callbacks for three separate requests: VIP user info, VIP payment and adding a funds-flow
 * record. Each has a success method that receives its parsed response bean and a failure method
 * that receives an error message string.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.VipPayResponseBean;
import com.team.kaidb.bean.response.VipUserInfoResponseBean;

public interface IMemCostView {
    public void vipUserInfoSuccess(VipUserInfoResponseBean result);
    public void vipUserInfoFaild(String errorMsg);

    public void vipPaySuccess(VipPayResponseBean result);
    public void vipPayFaild(String errorMsg);

    public void addFundsFlowSuccess(FundsFlowResponseBean result);
    public void addFundsFlowFaild(String errorMsg);
}
