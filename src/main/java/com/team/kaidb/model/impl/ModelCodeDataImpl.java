/*
 * Posts the request bean's parameters to a fixed URL taken from DomainManager; the bean plays no
 * part in choosing the URL. The raw response string or the Volley error goes unchanged to the
 * listener.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.bean.request.MchCaLogRequestBean;
import com.team.kaidb.model.IModelCodeData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelCodeDataImpl implements IModelCodeData{

	@Override
	public void addMchCaLog(IRequestBean requestBean,final OnLoadDataListener listener) {
		// The cast fails with ClassCastException for any other bean type, so nothing is sent in
		// that case.
		final MchCaLogRequestBean mchCaLogRequestBean = (MchCaLogRequestBean) requestBean;
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getMchCaLogPost(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								listener.onLoadFaild(error);
							}
						}, mchCaLogRequestBean.getPostParams());
	}

}
