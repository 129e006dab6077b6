/*
 * View callbacks for the addMchCaLog outcome: a MchCaLogResponseBean on success, an error string
 * on failure.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.MchCaLogResponseBean;

public interface ICodeView {
    public void addMchCaLogSuccess(MchCaLogResponseBean result);
    public void addMchCaLogFaild(String errorMsg);
}
