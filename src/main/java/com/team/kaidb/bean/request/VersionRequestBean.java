/*
 * Represents the version check request, which has no parameters, so getParams returns an empty
 * string.
 */
package com.team.kaidb.bean.request;

public class VersionRequestBean implements IRequestBean {


    @Override
    public String getParams() {
        return "";
    }
}
