/*
 * Holds a version reply: an int flag for each payment channel, a version string and four banner
 * strings.
 */
package com.team.kaidb.bean.response;

public class VersionResponseBean {

    public int unionFlag;
    public int mcFlag;
    public int aliFlag;
    public String message;
    public String info;
    public String version;
    public int weixinFlag;
    public String banner1;
    public String banner2;
    public String banner3;
    public String banner4;

}
