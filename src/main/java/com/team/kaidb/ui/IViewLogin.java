/*
 * View callbacks for login results, with showDialog and hideDialog hooks to toggle around the
 * request.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.LoginResponseBean;

public interface IViewLogin {
    public void loginSuccess(LoginResponseBean result);
    public void loginFaild(String errorMsg);

    public void showDialog();
    public void hideDialog();
}
