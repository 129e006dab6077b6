/*
 * Holds one trace record as strings plus an int, read and written through getters and setters. It
 * implements Parcelable so a record can be flattened into an Android Parcel and rebuilt through
 * CREATOR. It implements TraceItem and always answers false to isSection. writeToParcel and the
 * private Parcel constructor work as a pair and must stay in step field for field.
 */
package com.norvedex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 流水单条数据model 
 */
public class TraceData implements Parcelable, TraceItem {
	
	private String phone = null;;

	private String amount = null;
	private String date = null;
	private String time = null;
	private String retriRefNum = null; //参考号
	private String inpan = null; //卡号
	private String openQuash = null;
	private String serviceCode = null; //服务码
	private String openRevoke = null;
	private String openQuery = null;
	private String bankName = null;
	private String mchtCd = null; //商户编号
	private String termCd = null; //终端编号
	private String transNo = null; //流水号
	private String partno = null;
	private String authno = null; //授权码
	private String acqInsIdCd = null;
	private String dateExpr = null;

	/**
	 * These have no initializers, which for object fields gives the same null the fields above get
	 * explicitly.
	 */
	private String transType; // 交易类型
	private String transState; // 交易状态
	private String pan; //PAN
	/**
	 * A primitive, so it starts at 0 rather than null.
	 */
	private int oldTraceNum; 
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRetriRefNum() {
		return retriRefNum;
	}
	public void setRetriRefNum(String retriRefNum) {
		this.retriRefNum = retriRefNum;
	}
	public int getOldTraceNum() {
		return oldTraceNum;
	}
	public void setOldTraceNum(int oldTraceNum) {
		this.oldTraceNum = oldTraceNum;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getTransState() {
		return transState;
	}
	public void setTransState(String transState) {
		this.transState = transState;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getMchtCd() {
		return mchtCd;
	}
	public void setMchtCd(String mchtCd) {
		this.mchtCd = mchtCd;
	}
	public String getTermCd() {
		return termCd;
	}
	public void setTermCd(String termCd) {
		this.termCd = termCd;
	}
	public String getTransNo() {
		return transNo;
	}
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
	public String getPartno() {
		return partno;
	}
	public void setPartno(String partno) {
		this.partno = partno;
	}
	public String getAuthno() {
		return authno;
	}
	public void setAuthno(String authno) {
		this.authno = authno;
	}
	public String getAcqInsIdCd() {
		return acqInsIdCd;
	}
	public void setAcqInsIdCd(String acqInsIdCd) {
		this.acqInsIdCd = acqInsIdCd;
	}
	public String getDateExpr() {
		return dateExpr;
	}
	public void setDateExpr(String dateExpr) {
		this.dateExpr = dateExpr;
	}
	/**
	 * Returning 0 tells Android the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes twenty strings in a fixed order and ignores flags. The private constructor reads them
	 * back by position, not by name, so a field added here must be added at the same point there.
	 * Null fields are written as null strings and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phone);
		dest.writeString(amount);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(retriRefNum);
		dest.writeString(transType);
		dest.writeString(transState);
		dest.writeString(pan);
		dest.writeString(openQuash);
		dest.writeString(serviceCode);
		dest.writeString(openRevoke);
		dest.writeString(openQuery);
		dest.writeString(bankName);
		dest.writeString(mchtCd);
		dest.writeString(termCd);
		dest.writeString(transNo);
		dest.writeString(partno);
		dest.writeString(authno);
		dest.writeString(acqInsIdCd);
		dest.writeString(dateExpr);
	}

	/**
	 * Android looks up this public static field by name to rebuild TraceData objects.
	 * createFromParcel hands the parcel to the private constructor, and newArray only allocates an
	 * array of nulls.
	 */
	public static final Parcelable.Creator<TraceData> CREATOR
		= new Parcelable.Creator<TraceData>() {
		public TraceData createFromParcel(Parcel in) {
			return new TraceData(in);
		}

		public TraceData[] newArray(int size) {
			return new TraceData[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel wrote. Because every value is a string, a
	 * misordered read fails silently: swapping the amount and date reads would put the date text
	 * into amount.
	 */
	private TraceData(Parcel in) {
		phone =in.readString();
		amount =in.readString();
		date =in.readString();
		time =in.readString();
		retriRefNum =in.readString();
		transType =in.readString();
		transState =in.readString();
		pan =in.readString();
		openQuash =in.readString();
		serviceCode =in.readString();
		openRevoke =in.readString();
		openQuery =in.readString();
		bankName =in.readString();
		mchtCd =in.readString();
		termCd =in.readString();
		transNo =in.readString();
		partno =in.readString();
		authno =in.readString();
		acqInsIdCd =in.readString();
		dateExpr =in.readString();
	}
	
	/**
	 * Starts every String field as null and oldTraceNum as 0, and callers fill the record through
	 * the setters.
	 */
	public TraceData() {
		
	}

	/**
	 * Constant false, so a TraceData never reports itself as a section.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
	public String getInpan() {
		return inpan;
	}
	public void setInpan(String inpan) {
		this.inpan = inpan;
	}
	public String getOpenQuash() {
		return openQuash;
	}
	public void setOpenQuash(String openQuash) {
		this.openQuash = openQuash;
	}
	public String getOpenRevoke() {
		return openRevoke;
	}
	public void setOpenRevoke(String openRevoke) {
		this.openRevoke = openRevoke;
	}
	public String getOpenQuery() {
		return openQuery;
	}
	public void setOpenQuery(String openQuery) {
		this.openQuery = openQuery;
	}
	public String getServiceCode() {
		return serviceCode;
	}
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

}
