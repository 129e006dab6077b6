/*
 * Holds the outcome of one payment transaction as a mutable bean and lets it travel between
 * Android components as a Parcelable. The public constructor starts every String field as "" and
 * every numeric field as zero, so a fresh result holds no null. The private Parcel constructor
 * rebuilds an instance by reading fields in exactly the order writeToParcel writes them, and
 * CREATOR is the hook the framework calls to run it. Every other member is a plain getter or
 * setter with no validation.
 */
package com.norvedex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeResult implements android.os.Parcelable {

    /**
     * Codes meant for resultType; RESULTTYPE_NONE is what the public constructor assigns, and
     * nothing here checks that resultType holds one of these four values.
     */
    public static int RESULTTYPE_NONE = 0;
    public static int RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER = 1;
    public static int RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER = 2;
    public static int RESULTTYPE_ERROR_COMMUNICATION_WITH_TERMINAL = 3;

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the private Parcel
     * constructor, and newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<TradeResult> CREATOR = new Parcelable.Creator<TradeResult>() {
        public TradeResult createFromParcel(Parcel in) {
            return new TradeResult(in);
        }

        public TradeResult[] newArray(int size) {
            return new TradeResult[size];
        }
    };
    /**
     * Raw integer code; no set of allowed values is enforced in this class.
     */
    private int transactionType;
    private int old_trans_type;
    private int resultType;
    private String serverReturnCode;
    private boolean needVoid;
    private String resultDescription;
    private String failedDescription;
    /**
     * Kept apart from the String field trace; setting one never updates the other.
     */
    private int traceNumber;
    /**
     * Stored as text, not a number, so its format (decimal point, units) is whatever the caller
     * supplies and nothing here parses it.
     */
    private String amount;
    private String payPan;
    private String recivePan;
    private String telephone;

    private String terminal_id;
    private String retriRefNumber;
    private String authNumber;
    private String tradedate;
    private String tradetime;
    private String merchant_id;
    private String posSN;
    private String lBathch_no;
    private String expire_date;
    private String bank_id;
    private String bank_name;
    private String merchant_name;
    private String old_trace;
    private String trace;
    private String holder_name;
    /**
     * Integer like traceNumber, so it defaults to 0 rather than "".
     */
    private int invoice;

    /**
     * Empty strings instead of null let callers print or concatenate any field straight after
     * construction; a setter can still store null later.
     */
    public TradeResult() {
        transactionType = 0;
        old_trans_type = 0;
        resultType = RESULTTYPE_NONE;
        serverReturnCode = "";
        needVoid = false;
        resultDescription = "";
        failedDescription = "";
        traceNumber = 0;
        amount = "";
        payPan = "";
        telephone = "";
        recivePan = "";
        merchant_id = "";
        terminal_id = "";
        tradedate = "";
        tradetime = "";
        retriRefNumber = "";
        authNumber = "";
        posSN = "";
        lBathch_no = "";
        expire_date = "";
        bank_id = "";
        bank_name = "";
        merchant_name = "";
        old_trace = "";
        trace = "";
        holder_name = "";
        invoice = 0;
    }


    /**
     * Reads must mirror writeToParcel one for one; swapping two readString calls silently
     * exchanges their values, while a mismatch between readInt and readString shifts every later
     * field.
     */
    private TradeResult(Parcel in) {
        transactionType = in.readInt();
        old_trans_type = in.readInt();
        resultType = in.readInt();
        serverReturnCode = in.readString();
        // The boolean travels as a single byte; any nonzero byte reads back as true, and
        // writeToParcel only ever writes 1 or 0.
        needVoid = (in.readByte() != 0);
        resultDescription = in.readString();
        failedDescription = in.readString();
        traceNumber = in.readInt();
        amount = in.readString();
        payPan = in.readString();
        // telephone is read before recivePan because that is the write order, even though the
        // fields are declared the other way round.
        telephone = in.readString();
        recivePan = in.readString();

        merchant_id = in.readString();
        terminal_id = in.readString();
        tradedate = in.readString();
        tradetime = in.readString();
        retriRefNumber = in.readString();
        authNumber = in.readString();
        posSN = in.readString();
        lBathch_no = in.readString();
        expire_date = in.readString();
        bank_id = in.readString();
        bank_name = in.readString();
        merchant_name = in.readString();
        old_trace = in.readString();
        trace = in.readString();
        holder_name = in.readString();
        // Last value in the stream; a new field must be appended after this read and after the
        // matching writeInt in writeToParcel.
        invoice = in.readInt();

    }


    public String getTradedate() {
        return tradedate;
    }

    public void setTradedate(String tradedate) {
        this.tradedate = tradedate;
    }

    public String getTradetime() {
        return tradetime;
    }

    public void setTradetime(String tradetime) {
        this.tradetime = tradetime;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Returns the raw stored int, so code comparing against the RESULTTYPE constants must handle
     * values outside them.
     */
    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }


    public String getServerReturnCode() {
        return serverReturnCode;
    }

    public void setServerReturnCode(String serverReturnCode) {
        this.serverReturnCode = serverReturnCode;
    }

    public boolean isNeedVoid() {
        return needVoid;
    }

    public void setNeedVoid(boolean needVoid) {
        this.needVoid = needVoid;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public String getFailedDescription() {
        return failedDescription;
    }

    public void setFailedDescription(String failedDescription) {
        this.failedDescription = failedDescription;
    }

    public int getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        this.traceNumber = traceNumber;
    }


    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayPan() {
        return payPan;
    }

    public void setPayPan(String payPan) {
        this.payPan = payPan;
    }

    public String getRecivePan() {
        return recivePan;
    }

    public void setRecivePan(String recivePan) {
        this.recivePan = recivePan;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getRetriRefNumber() {
        return retriRefNumber;
    }

    public void setRetriRefNumber(String retriRefNumber) {
        this.retriRefNumber = retriRefNumber;
    }

    public String getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(String authNumber) {
        this.authNumber = authNumber;
    }


    /**
     * Zero signals that the parcel carries no file descriptors, which holds because only ints,
     * strings and one byte are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the write sequence is the wire format that the private Parcel constructor
     * reads back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transactionType);
        dest.writeInt(old_trans_type);
        dest.writeInt(resultType);
        dest.writeString(serverReturnCode);
        // Encodes needVoid as 1 or 0 because Parcel is used here without a boolean write; the
        // reader treats any nonzero byte as true.
        dest.writeByte((byte) (needVoid ? 1 : 0));
        dest.writeString(resultDescription);
        dest.writeString(failedDescription);
        dest.writeInt(traceNumber);
        dest.writeString(amount);
        dest.writeString(payPan);
        // telephone goes out before recivePan; keep this pair in step with the reader if either
        // line moves.
        dest.writeString(telephone);
        dest.writeString(recivePan);


        dest.writeString(merchant_id);
        dest.writeString(terminal_id);
        dest.writeString(tradedate);
        dest.writeString(tradetime);
        dest.writeString(retriRefNumber);
        dest.writeString(authNumber);
        dest.writeString(posSN);
        dest.writeString(lBathch_no);
        dest.writeString(expire_date);
        dest.writeString(bank_id);
        dest.writeString(bank_name);
        dest.writeString(merchant_name);
        dest.writeString(old_trace);
        dest.writeString(trace);
        dest.writeString(holder_name);
        // Final write, matching the final readInt in the Parcel constructor.
        dest.writeInt(invoice);


    }


    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }


    public String getPosSN() {
        return posSN;
    }

    public void setPosSN(String posSN) {
        this.posSN = posSN;
    }

    public String getlBathch_no() {
        return lBathch_no;
    }

    /**
     * The odd name is kept as is, because a getter and setter pair with this exact spelling is the
     * public accessor for the field.
     */
    public void setlBathch_no(String lBathch_no) {
        this.lBathch_no = lBathch_no;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getOld_trace() {
        return old_trace;
    }

    public void setOld_trace(String old_trace) {
        this.old_trace = old_trace;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getHolder_name() {
        return holder_name;
    }

    public void setHolder_name(String holder_name) {
        this.holder_name = holder_name;
    }

    //撤销的原交易类型
    public int getOld_trans_type() {
        return old_trans_type;
    }

    public void setOld_trans_type(int old_trans_type) {
        this.old_trans_type = old_trans_type;
    }

    public int getInvoice() {
        return invoice;
    }

    /**
     * No range check; negative and zero values are stored as given.
     */
    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }


}
