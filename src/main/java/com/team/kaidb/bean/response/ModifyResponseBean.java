/*
 * Holds a modify reply: message, info, and merchant, account and password fields.
 */
package com.team.kaidb.bean.response;

public class ModifyResponseBean {

    public String message;
    public String info;
    public String mchId;
    public String mchCaNo;
    public String oldPassword;
    public String newPassword;

}
