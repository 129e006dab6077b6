/*
 * Declares three calls. Each takes a request bean and a listener that receives the outcome, and
 * ModelMemCostDataImpl implements all three.
 */
package com.team.kaidb.model;

import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.presenter.listener.OnLoadDataListener;

public interface IModelMemCostData {
	public void getMenCostData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void getVipPayData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void addFundFlow(IRequestBean requestBean,OnLoadDataListener listener);
}
