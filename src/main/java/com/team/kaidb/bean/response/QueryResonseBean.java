/*
 * Holds a payment status query reply, including transaction_id and trade_state text.
 */
package com.team.kaidb.bean.response;

/**
 * 订单状态
 */
public class QueryResonseBean {

    public String transaction_id;
    public String result_code;
    public String info;
    public String message;
    public String trade_state;

}
