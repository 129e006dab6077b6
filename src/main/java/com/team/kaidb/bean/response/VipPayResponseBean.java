/*
 * Holds a member payment reply, with the remaining balance as leftTotal text.
 */
package com.team.kaidb.bean.response;

public class VipPayResponseBean {
    public String message;
    public String leftTotal;
    public String info;

}
