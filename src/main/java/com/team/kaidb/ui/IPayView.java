/*
 * View callbacks for a pay request, with showDialog and hideDialog hooks to call around it.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.PayResponseBean;

public interface IPayView {
    public void paySuccess(PayResponseBean result);
    public void payFaild(String errorMsg);
    public void showDialog();
    public void hideDialog();
}
