/*
 * Holds a merchant account log reply as message and info text.
 */
package com.team.kaidb.bean.response;

public class MchCaLogResponseBean {

    public String message;
    public String info;

}
