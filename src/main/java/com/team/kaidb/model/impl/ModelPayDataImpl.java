/*
 * Makes three POST calls through the shared Volley helper. Each builds its URL from the request
 * bean through DomainManager, sends no body parameters, and forwards the raw response string or
 * the Volley error unchanged to its listener.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.model.IModelPayData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelPayDataImpl implements IModelPayData{

	@Override
	public void getPayWXData(IRequestBean requestBean,final OnLoadDataListener listener) {
		// The bean goes to DomainManager unchanged. This method neither casts it nor attaches body
		// parameters, so the request's data travels only in the returned URL.
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getPayWx(requestBean), new Response.Listener<String>() {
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
	public void getPayAliData(IRequestBean requestBean,final OnLoadDataListener listener) {
		// As in getPayWXData, no body is sent and the response text is not parsed before it
		// reaches the listener.
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getModifyUrl(requestBean), new Response.Listener<String>() {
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
	public void getPayYLData(IRequestBean requestBean,final OnLoadDataListener listener) {
		// As in getPayWXData, no body is sent and the response text is not parsed before it
		// reaches the listener.
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getModifyUrl(requestBean), new Response.Listener<String>() {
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

}
