/*
 * Requests version data by POST to a fixed URL from DomainManager, with no request bean and no
 * body parameters. The raw response string or the Volley error goes straight to the listener
 * without parsing.
 */
package com.team.kaidb.model.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.team.kaidb.model.IModelStartData;
import com.team.kaidb.presenter.listener.OnLoadDataListener;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.volley.VolleryRequest;

public class ModelStartDataImpl implements IModelStartData{

	@Override
	public void getVersionData( final OnLoadDataListener listener) {
		// Because nothing varies per call, repeated calls send identical requests.
		VolleryRequest.getInstance().newStringRequest(Request.Method.POST,
				DomainManager.getInstance().getVersion(), new Response.Listener<String>() {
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
