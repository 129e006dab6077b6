/*
 * Carries the reply to a query for the last trace: a failure message plus a nested Details bean
 * holding one transaction's fields. BaseResponse supplies whatever common reply fields this class
 * inherits. Nothing here parses or checks values, so each getter returns exactly what its setter
 * stored, and both failMesg and details stay null until set. Callers that read through getDetails
 * must therefore allow for null.
 */
package com.norvedex.core.model;

public class LastQuertTraceReponse extends BaseResponse {
	
	/**
	 * Text kept alongside the inherited reply fields, stored as given, including null.
	 */
	private String failMesg;
	/**
	 * Holds at most one transaction record, and setDetails replaces the previous reference rather
	 * than merging into it.
	 */
	private Details details;
	
	
	public String getFailMesg() {
		return failMesg;
	}
	public void setFailMesg(String failMesg) {
		this.failMesg = failMesg;
	}
	public Details getDetails() {
		return details;
	}
	public void setDetails(Details details) {
		this.details = details;
	}
	/**
	 * Static nested, so a Details can be built on its own, without an enclosing
	 * LastQuertTraceReponse, and then passed to setDetails. Many field names here also appear in
	 * TraceData, but this class has transDate, transTime and sysTraceNum, which TraceData lacks,
	 * and lacks TraceData's date, time, retriRefNum, phone and openQuery.
	 */
	public static class Details{
		/**
		 * Every field is kept as a String, so amounts, dates and codes are stored exactly as set,
		 * with no parsing or checks here. The fields have package access, so classes in
		 * com.norvedex.core.model can bypass the setters.
		 */
		String transDate;
		String transTime;
		String pan;
		String amount;
		String sysTraceNum;
		String bankName;
		String mchtCd;
		String termCd;
		String transType;
		String transNo;
		String partno;
		String authno;
		String acqInsIdCd;
		String dateExpr;
		String transState;
		String inpan;
		String serviceCode;
		/**
		 * openQuash and openRevoke are plain strings, not booleans, so any flag meaning is left to
		 * the code that reads them.
		 */
		String openQuash;
		String openRevoke;
		
		public String getTransDate() {
			return transDate;
		}
		public void setTransDate(String transDate) {
			this.transDate = transDate;
		}
		public String getTransTime() {
			return transTime;
		}
		public void setTransTime(String transTime) {
			this.transTime = transTime;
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
		public String getSysTraceNum() {
			return sysTraceNum;
		}
		public void setSysTraceNum(String sysTraceNum) {
			this.sysTraceNum = sysTraceNum;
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
		public String getTransType() {
			return transType;
		}
		public void setTransType(String transType) {
			this.transType = transType;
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
		public String getTransState() {
			return transState;
		}
		public void setTransState(String transState) {
			this.transState = transState;
		}
		public String getInpan() {
			return inpan;
		}
		public void setInpan(String inpan) {
			this.inpan = inpan;
		}
		public String getServiceCode() {
			return serviceCode;
		}
		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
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
		
	}
}
