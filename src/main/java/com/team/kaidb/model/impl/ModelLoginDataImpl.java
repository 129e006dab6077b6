/*
 * Issues a POST whose URL is built from the request bean and which sends no body parameters, so
 * the bean reaches the server only through that URL. The raw response string or the Volley error
 * is forwarded unchanged to the listener.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.model.IModelLoginData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelLoginDataImpl implements IModelLoginData{

	@Override
	public void getLoginData(IRequestBean requestBean,final OnLoadDataListener listener) {
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getLoginUrl(requestBean), new Response.Listener<String>() {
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
