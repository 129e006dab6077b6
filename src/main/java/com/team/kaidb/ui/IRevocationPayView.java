/*
 * View callbacks for a revocation request: the response bean on success, an error message
 * otherwise.
 */
package com.team.kaidb.ui;

import com.team.kaidb.bean.response.RevocationResponseBean;

public interface IRevocationPayView {
    public void revocationSuccess(RevocationResponseBean result);
    public void revocationFaild(String errorMsg);
}
