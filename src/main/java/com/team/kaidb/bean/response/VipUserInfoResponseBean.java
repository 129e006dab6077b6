/*
 * Holds a member card lookup reply: message and info text plus the card record in vipCard. Amounts
 * are kept as Double, while points, dates and personal details are kept as String.
 */
package com.team.kaidb.bean.response;

public class VipUserInfoResponseBean {
    public String message;
    public String info;
    public VipCard vipCard;

    /**
     * A non-static inner class, so each instance belongs to an enclosing VipUserInfoResponseBean.
     */
    public class VipCard {
        /**
         * The Double fields here (theMemo6 to theMemo10, totalAmount, giveMoney, leftTotal) are
         * wrappers, so an absent value stays null, and unboxing it to double throws
         * NullPointerException.
         */
        public Double theMemo10;
        public String credentType;
        public String upCardNo;
        public String nowJF;
        public String delId;
        public String validityPeriod;
        public Double totalAmount;
        public String mchId;
        public String carNo;
        public String distr;
        public String prov;
        public Double giveMoney;
        public String habit;
        public String remark;
        public String createTime;
        public String theMemo4;
        public String theMemo5;
        /**
         * The points totals nowJF and sumJF are text, unlike the Double money fields, so they must
         * be parsed before any sum.
         */
        public String sumJF;
        public String cardTypeNo;
        public String lastVisitTime;
        public String password;
        public String brightDay;
        public String theMemo2;
        public String theMemo3;
        public String theMemo1;
        public String userName;
        public Double theMemo9;
        public String idNo;
        public String id;
        public String signDate;
        public String email;
        public Double theMemo8;
        public Double theMemo7;
        public Double theMemo6;
        public String nickName;
        public String mobile;
        public String habit2;
        public String headImgUrl;
        public String cardNo;
        public String sex;
        public Double leftTotal;
        public String address;
        public String city;
        public String ifPass;

    }
}
