/*
 * Plain data holder for the pay_info part of an order: thirteen String fields, each with a getter
 * and setter and no other logic. Because every value is text, including amount, batch number and
 * date-time, this class does no parsing or checking. Whatever string is set is exactly what the
 * getter returns, leading zeros and formatting included.
 */
package com.norvedex.core.model;

/**
 * 订单支付数据:订单报文中的pay_info
 */
public class PayInfo {
    /**
     * Kept as text, so an amount is never rounded or reformatted here; any conversion to a number
     * belongs to the caller.
     */
    private String trans_amt;
    private String currcy_code;
    private String card_no;
    private String exp_date;
    private String reference;
    private String bank_code;
    private String ins_id_cd;
    private String trans_code;
    /**
     * merchant_id and terminal_id use the same key names as the matching fields of JsonTradeData,
     * so one can be filled from the other field by field.
     */
    private String merchant_id;
    private String terminal_id;
    private String batch_no;
    private String term_ssn;
    /**
     * Date and time share one field here; nothing splits or checks it, so its layout is whatever
     * the setter received.
     */
    private String trans_datetime;

    public String getTrans_amt() {
        return trans_amt;
    }

    public void setTrans_amt(String trans_amt) {
        this.trans_amt = trans_amt;
    }

    public String getCurrcy_code() {
        return currcy_code;
    }

    public void setCurrcy_code(String currcy_code) {
        this.currcy_code = currcy_code;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getIns_id_cd() {
        return ins_id_cd;
    }

    public void setIns_id_cd(String ins_id_cd) {
        this.ins_id_cd = ins_id_cd;
    }

    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getTerm_ssn() {
        return term_ssn;
    }

    public void setTerm_ssn(String term_ssn) {
        this.term_ssn = term_ssn;
    }

    public String getTrans_datetime() {
        return trans_datetime;
    }

    public void setTrans_datetime(String trans_datetime) {
        this.trans_datetime = trans_datetime;
    }
}
