/*
 * Declares one call that takes a request bean and reports its outcome through the given listener.
 */
package com.team.kaidb.model;

import com.team.kaidb.bean.request.IRequestBean;
import com.team.kaidb.presenter.listener.OnLoadDataListener;

public interface IModelModifyData {
	public void getModifyData(IRequestBean requestBean,OnLoadDataListener listener);
}
