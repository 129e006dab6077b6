/*
 * Declares three calls. Each takes a request bean and a listener that receives the outcome, and
 * ModelQueryDataImpl implements all three.
 */
package com.team.kaidb.model;

import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.presenter.listener.OnLoadDataListener;

public interface IModelQuery {
	public void getQueryData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void getVipRechargeData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void addFundFlow(IRequestBean requestBean,OnLoadDataListener listener);
	
}
