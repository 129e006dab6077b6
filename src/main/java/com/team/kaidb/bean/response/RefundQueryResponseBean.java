/*
 * Holds a refund query reply as message and info text.
 */
package com.team.kaidb.bean.response;

public class RefundQueryResponseBean {
    public String message;
    public String info;

}
