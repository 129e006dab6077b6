/*
 * Makes three POST calls through the shared Volley helper, and each one forwards the raw response
 * string or the Volley error straight to its listener. getMenCostData and getVipPayData build
 * their URLs from the bean and send no body. addFundFlow posts the bean's parameters to a fixed
 * URL and needs a FundsFlowRequestBean.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.model.IModelMemCostData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelMemCostDataImpl implements IModelMemCostData{

	/**
	 * The bean is read only through getVipUserInfo; no body parameters are attached, so whatever
	 * the server needs has to be in that URL.
	 */
	@Override
	public void getMenCostData(IRequestBean requestBean,final OnLoadDataListener listener) {
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getVipUserInfo(requestBean), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						});
	}

	/**
	 * Same shape as getMenCostData; only the URL builder differs, and the data again travels only
	 * in the URL.
	 */
	@Override
	public void getVipPayData(IRequestBean requestBean,final OnLoadDataListener listener) {
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getVipPay(requestBean), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						});
	}

	@Override
	public void addFundFlow(IRequestBean requestBean,final OnLoadDataListener listener) {
		// Any other bean type throws ClassCastException here, before the request is made, and the
		// listener is never called.
		final FundsFlowRequestBean fundsFlowRequestBean = (FundsFlowRequestBean) requestBean;
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getFundsFlowPost(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						}, fundsFlowRequestBean.getPostParams());
	}

}
