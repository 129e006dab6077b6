/*
 * Pay reply; KeyBoardView.paySuccess reads message, code_url and info.
 */
package com.team.kaidb.bean.response;

/**
 * 二维码类
 */
public class PayResponseBean {

    public String err_code;
    public String code_url;
    public String result_code;
    public String info;
    public String message;

}
