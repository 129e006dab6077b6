/*
 * Sends a POST to a URL built from the request bean, with no body parameters. L.wj is called
 * before the request, with the raw response, and with the error text. Each outcome is then handed
 * to the listener unchanged.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belnofen.utils.L;
import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.model.IModelModifyData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelModifyDataImpl implements IModelModifyData{

	@Override
	public void getModifyData(IRequestBean requestBean,final OnLoadDataListener listener) {
		L.wj("修改密码 = = = = = = = = = = = = = = = = = = = = = = = = = = = = 启动Volley");
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getModifyUrl(requestBean), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// L.wj runs before the listener, so it still runs even if the
								// listener's own handling throws.
								L.wj("response" + response);
								listener.onLoadSuccess(response);	
							}
						}, new Response.ErrorListener() {
							@Override 
							public void onErrorResponse(VolleyError error) {
								L.wj("response" + error.toString());
								listener.onLoadFaild(error);
							}
						});
	}

}
