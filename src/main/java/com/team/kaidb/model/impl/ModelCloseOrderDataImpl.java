/*
 * Sends one POST through the shared Volley helper. The URL is built from the request bean and the
 * body comes from the bean's post parameters. The raw response string or the Volley error is
 * passed straight to the listener without parsing, so callers must interpret the text themselves.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.CloseOrderRequestBean;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.model.IModelCloseOrderData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelCloseOrderDataImpl implements IModelCloseOrderData{

	@Override
	public void closeOrder(IRequestBean requestBean,final OnLoadDataListener listener) {
		// Any bean that is not a CloseOrderRequestBean throws ClassCastException here, before any
		// request is queued.
		final CloseOrderRequestBean closeOrderRequestBean = (CloseOrderRequestBean) requestBean;
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getCloseOrderUrl(requestBean), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						}, closeOrderRequestBean.getPostParams());
	}

}
