/*
 * Posts the request bean's parameters to a fixed URL from DomainManager and forwards the raw
 * response string or the Volley error unchanged to the listener.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.bean.request.RevocationRequestBean;
import com.team.kaidb.model.IModelRevocatonData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelRevocationDataImpl implements IModelRevocatonData{

	@Override
	public void revocationPay(IRequestBean requestBean,final OnLoadDataListener listener) {
		// The bean must be a RevocationRequestBean; any other type throws ClassCastException here,
		// before any request is queued.
		final RevocationRequestBean revocationRequestBean = (RevocationRequestBean) requestBean;
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getRevocationPayPost(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						}, revocationRequestBean.getPostParams());
	}
}
