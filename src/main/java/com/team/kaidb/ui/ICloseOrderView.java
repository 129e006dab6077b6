/*
 * View callbacks for closing an order: the parsed response bean on success, an error message on
 * failure.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.CloseOrderResponseBean;

public interface ICloseOrderView {
    public void closeOrderResultSuccess(CloseOrderResponseBean result);
    public void closeOrderResultFaild(String errorMsg);
}
