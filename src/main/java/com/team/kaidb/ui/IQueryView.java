/*
 * View callbacks for three requests: a result query, a VIP recharge and adding a funds-flow
 * record. Each success method gets its parsed response bean and each failure method gets an error
 * message string.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.QueryResonseBean;
import com.team.kaidb.bean.response.VipRechargeResponseBean;

public interface IQueryView {
    public void queryResultSuccess(QueryResonseBean result);
    public void queryResultFaild(String errorMsg);

    public void vipRechargeSuccess(VipRechargeResponseBean result);
    public void vipRechargeFaild(String errorMsg);

    public void addFundsFlowSuccess(FundsFlowResponseBean result);
    public void addFundsFlowFaild(String errorMsg);
}
