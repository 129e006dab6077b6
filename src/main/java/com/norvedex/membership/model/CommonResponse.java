/*
 * Extends BaseResponse with one text field; failMesg stays null until setFailMesg is called.
 */
package com.norvedex.membership.model;

import com.norvedex.core.model.BaseResponse;

/**
 * 会员服务器应答;请求被拒绝时带失败原因
 */
public class CommonResponse extends BaseResponse {
    private String failMesg;

    public String getFailMesg() {
        return failMesg;
    }

    public void setFailMesg(String failMesg) {
        this.failMesg = failMesg;
    }
}
