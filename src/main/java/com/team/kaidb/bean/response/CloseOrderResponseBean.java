/*
 * Public fields holding a close-order reply: message and info text.
 */
package com.team.kaidb.bean.response;

public class CloseOrderResponseBean {

    public String message;
    public String info;

}
