/*
 * Sends a POST to a URL built from the request bean, with the bean's post parameters as the body.
 * L.wj is called at the start, with the raw response, and with the error text. Each outcome is
 * then forwarded unchanged to the listener.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belnofen.utils.L;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.bean.request.OrderFormRequestBean;
import com.team.kaidb.model.IModelOrderFormData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelOrderFormDataImpl implements IModelOrderFormData{

	@Override
	public void getOrderFormData(IRequestBean requestBean,final OnLoadDataListener listener) {
		// The bean must be an OrderFormRequestBean; any other type throws ClassCastException here,
		// before anything is sent.
		final OrderFormRequestBean orderFormRequestBean = (OrderFormRequestBean) requestBean;
		L.wj("修改密码 = = = = = = = = = = = = = = = = = = = = = = = = = = = = 启动Volley");
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getOrderForm(requestBean), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								L.wj("response" + response);
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								L.wj("response" + error.toString());
								listener.onLoadFaild(error);
							}
						},orderFormRequestBean.getPostParams());
	}

}
