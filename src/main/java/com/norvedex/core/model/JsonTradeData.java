/*
 * Bean that fastjson turns to and from the host message: each key is derived from a getter or
 * setter name, which is why the field names mix snake_case and camelCase, and renaming one changes
 * what the host receives. Unset String fields stay null and are left out of the JSON, while int
 * fields always go out, as 0 when never set. Trade classes fill one instance through the setters,
 * EmvTcUpload rewrites a received instance in place and resends it, and clone gives an independent
 * copy when the original must be kept.
 */
package com.norvedex.core.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 与收单主机交互的报文(JSON),发送和接收共用;字段名即报文中的键名(EMV字段以注解指定)
 */
public class JsonTradeData implements Cloneable {
    /**
     * amount is text, so whatever format the caller sets goes into the message unchanged; no
     * rounding or digit check happens here.
     */
    private String amount;
    private String pan;
    /**
     * An int, so an unset trace is sent as 0 instead of being omitted; EmvTcUpload reads it back
     * to fill old_trace.
     */
    private int trace;
    private int invoice;
    private int lBatchNo;
    /**
     * EmvTcUpload overwrites this with AipGlobalParams.EMV_TCUPLOAD, so once its start() runs the
     * object no longer records the original type.
     */
    private int trans_type;
    /**
     * Points a follow-up message at an earlier one: AllipayAutoVoidTrade.setOldTrace fills it for
     * a reversal, and EmvTcUpload copies this object's own trace into it.
     */
    private int old_trace;
    /**
     * Set through AllipayAutoVoidTrade.setOldTransactionType alongside old_trace, so a reversal
     * carries both the earlier trace and its type.
     */
    private int old_trans_type;
    private String oldRetriRefNum;
    /**
     * Filled by AllipayAutoVoidTrade.setBusinessCode; like the other Strings it is omitted from
     * the JSON while null.
     */
    private String business_code;
    /**
     * EmvTcUpload replaces this with the value from its own setMember_no, which is null unless
     * that setter was called, and a null value drops the key.
     */
    private String member_no;
    /**
     * Filled together with pos_time from one terminal time string; see
     * AllipayAutoVoidTrade.onGetDateTime for how it is split.
     */
    private String pos_date;
    private String pos_time;
    private String psam_no;
    private String pid;
    private String fw_ver;
    private String vid;
    private String os_category;
    private String app_ver;
    private String phone_model;
    private String os_ver;
    /**
     * Holds the same pair of values that CallInParameter carries; no constructor takes that
     * object, so they are copied across through the two setters.
     */
    private String tradeOrin;
    private String tradeOrinKey;
    /**
     * The name attribute pins the key to EMVCardNo; without it fastjson derives the key from the
     * getter and lower-cases its first letter, giving a different key.
     */
    @JSONField(name = "EMVCardNo")
    private String EMVCardNo;
    /**
     * EmvTcUpload clears this to null and EMVDataLen to 0, so the resent message drops the EMVData
     * key but still sends EMVDataLen as 0.
     */
    @JSONField(name = "EMVData")
    private String EMVData;
    /**
     * A separate int kept beside EMVData; nothing here ties the two together, so each change to
     * one must be matched on the other.
     */
    @JSONField(name = "EMVDataLen")
    private int EMVDataLen;
    /**
     * EmvTcUpload stores the card's TC bytes here as the string produced by
     * StringUtil.bytesToHexString.
     */
    @JSONField(name = "EMVTC")
    private String EMVTC;
    /**
     * Counts the bytes of the TC before hex conversion, not the characters of the EMVTC string.
     */
    @JSONField(name = "EMVTCLen")
    private int EMVTCLen;
    private String entryMode;
    private String track2;
    private String track3;
    private String passwd;
    /**
     * image and imageLen, like EMVData and EMVDataLen, are set independently; the length is never
     * computed from the string here.
     */
    private String image;
    private int imageLen;
    private String sms_telephone;
    /**
     * EmvTcUpload sets this to "00" before resending, replacing any earlier value.
     */
    private String term_ret_code;
    private String addi_amount;
    private String order_number;
    private String trans_code;
    private String trans_name;
    private String merchant_name;
    private String bank_name;
    private String return_describe;
    private String holder_name;
    /**
     * Read from the host reply; EmvTcUpload passes it unchecked to onEmvTcUploadSuccess, leaving
     * its meaning to the listener.
     */
    private String return_code;
    private String merchant_id;
    private String terminal_id;
    private String host_date;
    private String host_time;
    private String retriRefNum;
    private String bank_id;
    private String acq_bank_id;
    private String expire_date;
    private String posp_trace;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public int getTrace() {
        return trace;
    }

    public void setTrace(int trace) {
        this.trace = trace;
    }

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public int getlBatchNo() {
        return lBatchNo;
    }

    public void setLBatchNo(int lBatchNo) {
        this.lBatchNo = lBatchNo;
    }

    public int getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(int trans_type) {
        this.trans_type = trans_type;
    }

    public int getOld_trace() {
        return old_trace;
    }

    public void setOld_trace(int old_trace) {
        this.old_trace = old_trace;
    }

    public int getOld_trans_type() {
        return old_trans_type;
    }

    public void setOld_trans_type(int old_trans_type) {
        this.old_trans_type = old_trans_type;
    }

    public String getOldRetriRefNum() {
        return oldRetriRefNum;
    }

    public void setOldRetriRefNum(String oldRetriRefNum) {
        this.oldRetriRefNum = oldRetriRefNum;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public void setBusiness_code(String business_code) {
        this.business_code = business_code;
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getPos_date() {
        return pos_date;
    }

    public void setPos_date(String pos_date) {
        this.pos_date = pos_date;
    }

    public String getPos_time() {
        return pos_time;
    }

    public void setPos_time(String pos_time) {
        this.pos_time = pos_time;
    }

    public String getPsam_no() {
        return psam_no;
    }

    public void setPsam_no(String psam_no) {
        this.psam_no = psam_no;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFw_ver() {
        return fw_ver;
    }

    public void setFw_ver(String fw_ver) {
        this.fw_ver = fw_ver;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getOs_category() {
        return os_category;
    }

    public void setOs_category(String os_category) {
        this.os_category = os_category;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getPhone_model() {
        return phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getOs_ver() {
        return os_ver;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public String getTradeOrin() {
        return tradeOrin;
    }

    public void setTradeOrin(String tradeOrin) {
        this.tradeOrin = tradeOrin;
    }

    public String getTradeOrinKey() {
        return tradeOrinKey;
    }

    public void setTradeOrinKey(String tradeOrinKey) {
        this.tradeOrinKey = tradeOrinKey;
    }

    public String getEMVCardNo() {
        return EMVCardNo;
    }

    public void setEMVCardNo(String EMVCardNo) {
        this.EMVCardNo = EMVCardNo;
    }

    public String getEMVData() {
        return EMVData;
    }

    public void setEMVData(String EMVData) {
        this.EMVData = EMVData;
    }

    public int getEMVDataLen() {
        return EMVDataLen;
    }

    public void setEMVDataLen(int EMVDataLen) {
        this.EMVDataLen = EMVDataLen;
    }

    public String getEMVTC() {
        return EMVTC;
    }

    public void setEMVTC(String EMVTC) {
        this.EMVTC = EMVTC;
    }

    public int getEMVTCLen() {
        return EMVTCLen;
    }

    public void setEMVTCLen(int EMVTCLen) {
        this.EMVTCLen = EMVTCLen;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageLen() {
        return imageLen;
    }

    public void setImageLen(int imageLen) {
        this.imageLen = imageLen;
    }

    public String getSms_telephone() {
        return sms_telephone;
    }

    public void setSms_telephone(String sms_telephone) {
        this.sms_telephone = sms_telephone;
    }

    public String getTerm_ret_code() {
        return term_ret_code;
    }

    public void setTerm_ret_code(String term_ret_code) {
        this.term_ret_code = term_ret_code;
    }

    public String getAddi_amount() {
        return addi_amount;
    }

    public void setAddi_amount(String addi_amount) {
        this.addi_amount = addi_amount;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    public String getTrans_name() {
        return trans_name;
    }

    public void setTrans_name(String trans_name) {
        this.trans_name = trans_name;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getReturn_describe() {
        return return_describe;
    }

    public void setReturn_describe(String return_describe) {
        this.return_describe = return_describe;
    }

    public String getHolder_name() {
        return holder_name;
    }

    public void setHolder_name(String holder_name) {
        this.holder_name = holder_name;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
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

    public String getHost_date() {
        return host_date;
    }

    public void setHost_date(String host_date) {
        this.host_date = host_date;
    }

    public String getHost_time() {
        return host_time;
    }

    public void setHost_time(String host_time) {
        this.host_time = host_time;
    }

    public String getRetriRefNum() {
        return retriRefNum;
    }

    public void setRetriRefNum(String retriRefNum) {
        this.retriRefNum = retriRefNum;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getAcq_bank_id() {
        return acq_bank_id;
    }

    public void setAcq_bank_id(String acq_bank_id) {
        this.acq_bank_id = acq_bank_id;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getPosp_trace() {
        return posp_trace;
    }

    public void setPosp_trace(String posp_trace) {
        this.posp_trace = posp_trace;
    }

    /**
     * A shallow copy is enough here: every field is an int or an immutable String, so setters on
     * the copy never change the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not normally reachable because the class implements Cloneable; the catch only
            // satisfies the checked exception that Object.clone declares.
            throw new AssertionError(e);
        }
    }
}
