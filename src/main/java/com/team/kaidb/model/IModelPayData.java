/*
 * Declares three payment calls. Each takes a request bean and a listener that receives the
 * outcome, and ModelPayDataImpl implements all three.
 */
package com.team.kaidb.model;

import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.presenter.listener.OnLoadDataListener;

public interface IModelPayData {
	public void getPayWXData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void getPayAliData(IRequestBean requestBean,OnLoadDataListener listener);
	
	public void getPayYLData(IRequestBean requestBean,OnLoadDataListener listener);
}
