/*
 * Defines the contract for request beans that render their fields as one query string.
 */
package com.team.kaidb.bean.request;

public interface IRequestBean {

    /**
     * 返回格式例如：name=jack&age=13
     */
    String getParams();
}
