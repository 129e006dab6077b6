/*
 * Holds a revocation reply as message and info text.
 */
package com.team.kaidb.bean.response;

public class RevocationResponseBean {

    public String message;
    public String info;

}
