/*
 * Holds a funds-flow reply as two public text fields, message and info.
 */
package com.team.kaidb.bean.response;

public class FundsFlowResponseBean {
    public String message;
    public String info;

}
