/*
 * Callback contract that receives the outcome and decoded reply of MemberShip.qursyLastTrace; the
 * reply is null on failure.
 */
package com.norvedex.listener;

import com.norvedex.core.model.LastQuertTraceReponse;
import com.norvedex.membership.dao.MemberShip;

/**
 * 查询最后一条流水
 */
public interface LastFlowingListener {

	void onLastFlowingResult(MemberShip.RequestResult requestResult,LastQuertTraceReponse response);
}
