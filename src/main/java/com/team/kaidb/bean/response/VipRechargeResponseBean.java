/*
 * Holds a member recharge reply as message and info text.
 */
package com.team.kaidb.bean.response;

public class VipRechargeResponseBean {

    public String message;
    public String info;

}
