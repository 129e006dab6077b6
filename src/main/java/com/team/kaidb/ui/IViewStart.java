/*
 * View callbacks for the version check: the version bean or an error message.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.VersionResponseBean;

public interface IViewStart {
    public void startSuccess(VersionResponseBean result);
    public void startFaild(String errorMsg);
}
