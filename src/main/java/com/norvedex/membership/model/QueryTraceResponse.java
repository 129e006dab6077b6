/*
 * Holds the result of a transaction query as plain data on top of BaseResponse: a count, a failure
 * message, a list of per-transaction Row entries and one Model of totals. It has no logic of its
 * own. Every member is a field with a getter and setter, so whatever fills it decides which fields
 * are set, and any field left unset stays null.
 */
package com.norvedex.membership.model;

import com.norvedex.core.model.BaseResponse;

import java.util.List;

/**
* 交易信息查询
*/
public class QueryTraceResponse extends BaseResponse {

	/**
	 * Boxed and null until set. Nothing here ties it to rows.size(), so a count of 10 can arrive
	 * with a list of 3 rows or with rows left null.
	 */
	private Integer count;

	/**
	 * Set independently of count and rows; filling it neither clears nor checks the other fields.
	 */
	private String failMesg;

	/**
	 * Each element describes one transaction. The list is null if never set, and setRows keeps the
	 * caller's own reference, so later changes to that list show through getRows.
	 */
	private List<Row> rows;

	private Model model;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getFailMesg() {
		return failMesg;
	}

	public void setFailMesg(String failMesg) {
		this.failMesg = failMesg;
	}

	public List<Row> getRows() {
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * One transaction entry. Every field except amount is a String, so dates, times, states and
	 * flags keep whatever text they were given, with no parsing or format check, and each field is
	 * null until its setter runs.
	 */
	public static class Row {
		private String authno;

		private String partno;

		private String transDate;

		private String transTime;

		private String transType;

		private String transState;

		private String dateExpr;

		/**
		 * openQuery, openRevoke and openQuash are kept as raw Strings; no allowed set of values is
		 * enforced here.
		 */
		private String openQuery;

		private String openRevoke;

		private String openQuash;

		private String acqInsIdCd;

		private String bankName;

		private String pan;

		private String inpan;

		/**
		 * Boxed Double, not a primitive, so an unset amount reads back as null, and unboxing it,
		 * for example in a sum, throws NullPointerException.
		 */
		private Double amount;

		private String mchtCd;

		private String mchtName;

		private String sysTraceNum;

		private String termCd;

		private String transNo;

		private String serviceCode;

		public String getOpenQuery() {
			return openQuery;
		}

		public void setOpenQuery(String openQuery) {
			this.openQuery = openQuery;
		}

		public String getPan() {
			return pan;
		}

		public void setPan(String pan) {
			this.pan = pan;
		}

		public Double getAmount() {
			return amount;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public String getTransNo() {
			return transNo;
		}

		public void setTransNo(String transNo) {
			this.transNo = transNo;
		}

		public String getAcqInsIdCd() {
			return acqInsIdCd;
		}

		public void setAcqInsIdCd(String acqInsIdCd) {
			this.acqInsIdCd = acqInsIdCd;
		}

		public String getAuthno() {
			return authno;
		}

		public void setAuthno(String authno) {
			this.authno = authno;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getDateExpr() {
			return dateExpr;
		}

		public void setDateExpr(String dateExpr) {
			this.dateExpr = dateExpr;
		}

		public String getMchtCd() {
			return mchtCd;
		}

		public void setMchtCd(String mchtCd) {
			this.mchtCd = mchtCd;
		}

		public String getPartno() {
			return partno;
		}

		public void setPartno(String partno) {
			this.partno = partno;
		}

		public String getSysTraceNum() {
			return sysTraceNum;
		}

		public void setSysTraceNum(String sysTraceNum) {
			this.sysTraceNum = sysTraceNum;
		}

		public String getTermCd() {
			return termCd;
		}

		public void setTermCd(String termCd) {
			this.termCd = termCd;
		}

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

		public String getMchtName() {
			return mchtName;
		}

		public void setMchtName(String mchtName) {
			this.mchtName = mchtName;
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

	/**
	 * Summary totals held as three count/amount pairs, each count an Integer and each amount a
	 * Double. They are stored as given, so nothing checks that a pair agrees with the rows of the
	 * outer response.
	 */
	public static class Model {
		private Integer xfcount; //消费笔数

		private Double xfamount;//消费金额

		private Integer cxcount; //撤销笔数

		private Double cxamount; //撤销金额

		private Integer thcount;// 退货笔数

		private Double thamount;//退货金额

		public Integer getXfcount() {
			return xfcount;
		}

		public void setXfcount(Integer xfcount) {
			this.xfcount = xfcount;
		}

		public Double getXfamount() {
			return xfamount;
		}

		public void setXfamount(Double xfamount) {
			this.xfamount = xfamount;
		}

		public Integer getCxcount() {
			return cxcount;
		}

		public void setCxcount(Integer cxcount) {
			this.cxcount = cxcount;
		}

		public Double getCxamount() {
			return cxamount;
		}

		public void setCxamount(Double cxamount) {
			this.cxamount = cxamount;
		}

		public Integer getThcount() {
			return thcount;
		}

		public void setThcount(Integer thcount) {
			this.thcount = thcount;
		}

		public Double getThamount() {
			return thamount;
		}

		public void setThamount(Double thamount) {
			this.thamount = thamount;
		}
	}
}
