/*
 * View callbacks for a modify request: the response bean on success, an error message otherwise.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.ModifyResponseBean;

public interface IModifyView {
    public void modifySuccess(ModifyResponseBean result);
    public void modifyFaild(String errorMsg);
}
