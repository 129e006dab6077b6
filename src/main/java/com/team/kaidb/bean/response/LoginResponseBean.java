/*
 * Holds a login reply: message and info text plus the logged-in merchant account in mchCa.
 * KeyBoardView reads mchCa.weiXinMchId and mchCa.mchId from it when it builds a WeChat pay
 * request.
 */
package com.team.kaidb.bean.response;

public class LoginResponseBean {

    public String message;
    public String info;
    public MchCa mchCa;

    /**
     * A non-static inner class, so each instance belongs to an enclosing LoginResponseBean.
     */
    public class MchCa {
        public String createTime;
        public String tel;
        public int delId;
        public String email;
        public String mchCaName;
        public String mchId;
        public int switchUnionpay;
        public String password;
        public String mchName;
        public int switchWeiXin;
        public String weiXinMchId;
        public int switchAlipay;
        public String qq;
        public String address;
        public String bizId;
        public String mchCaNo;
        public String staffsNo;
        public String id;
        public String userName;
        public int switchMC;

    }
}
