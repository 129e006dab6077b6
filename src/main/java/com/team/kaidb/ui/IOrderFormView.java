/*
 * View callbacks for an order-form request, plus showDialog and hideDialog hooks that a caller can
 * toggle around the request.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.OrderFormResponseBean;

public interface IOrderFormView {
    public void orderFormSuccess(OrderFormResponseBean result);
    public void orderFormFaild(String errorMsg);
    public void showDialog();
    public void hideDialog();
}
