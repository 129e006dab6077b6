/*
 * Holds an order list reply: message and info text plus fundsFlowMap, a list of FundsFlowMap
 * records with payment, order, card and operator fields and ten spare theMemo slots.
 */
package com.team.kaidb.bean.response;

import java.util.List;

public class OrderFormResponseBean {

    public String message;
    public String info;
    public List<FundsFlowMap> fundsFlowMap;

    /**
     * A non-static inner class; payMoney is kept as a String, so callers must parse it before
     * doing arithmetic.
     */
    public class FundsFlowMap {
        public String payType;
        public String mchName;
        public String thirdOrderNo;
        public String payMoney;
        public String theMemo1;
        public String mchOrderNo;
        public String cardNo;
        public String mchCaId;
        public String theMemo10;
        public String theMemo2;
        public String theMemo3;
        public String theMemo4;
        public String theMemo5;
        public String theMemo6;
        public String theMemo7;
        public String theMemo8;
        public String theMemo9;
        public String mchCaName;
        public String opDateTime;
        public String mchId;
        public String id;
        public String remark;

    }
}
