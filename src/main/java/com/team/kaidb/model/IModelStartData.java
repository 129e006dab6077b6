/*
 * Declares one call that takes no request bean, only a listener for its outcome.
 */
package com.team.kaidb.model;

import com.team.kaidb.presenter.listener.OnLoadDataListener;

public interface IModelStartData {
	public void getVersionData(OnLoadDataListener listener);
}
