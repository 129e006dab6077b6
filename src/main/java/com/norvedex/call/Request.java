/*
 * Carries the inputs of one trade call: the callbacks for signature, receipt, communication and
 * printing, the Android context and reader device info, order and amount strings, references to an
 * original transaction, member-card and login fields, and a signature byte buffer. It is a plain
 * holder. Every setter stores its argument as given and every getter returns the stored reference,
 * with no checks and no copying, so the caller and this object share the same InputStream, byte
 * array and TraceData. Which fields a trade reads is left to the code that consumes the request;
 * the class itself keeps no rules between them.
 */
package com.norvedex.call;

import android.content.Context;

import com.norvedex.core.model.TraceData;
import com.norvedex.trade.TradeInterfaces;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;

import java.io.InputStream;

public class Request {

	/**
	 * Each handler stays null until its setter runs, and its getter returns null before then, so
	 * consumers must expect a missing callback.
	 */
	private TradeInterfaces.SignatureHandler signatureListener;
	private TradeInterfaces.ReceiptHandler receiptListener;
	private TradeInterfaces.CommunicationHandler communicationListener;
	private TradeInterfaces.PrintHandler printHandler;
	private Context context;
	private AIPDeviceInfo deviceInfo;
	private String orderId;// 收银台订单号
	private String amount;// 收银台金额
	private String arg;
	private String tnlData;// 银联数据
	private String discount;// 折扣金额
	private String telephone;// 手机号
	private String account2;// 电子现金账号
	private String date;// 虚拟卡到期日
	/**
	 * oldTrace and oldTraceNum have package access, so other classes in com.norvedex.call can read
	 * or write them directly as well as through the accessors; both default to 0.
	 */
	int oldTrace;
	int oldTraceNum;
	private String retriRefNum;
	private String pan;
	/**
	 * Defaults to 0 until setTradeType is called; the value is stored as an int code without a
	 * range check.
	 */
	private int tradeType;
	private String businessCode;//商户代码
	// 会员卡交易使用
	private String member_no;
	private String startDate;
	private String endDate;
	private String holder_name; // 姓名
	private String userName; // 用户名
	private String password; // 密码

	/**
	 * Only the reference is kept; this class never reads, resets or closes the stream, so the
	 * caller keeps ownership of it.
	 */
	private InputStream insStream;

	private TraceData traceData;// （用于冲正和补打印）

	/**
	 * Starts as false and belongs to this request only; it is a separate flag from the static
	 * AipGlobalParams.isLogin, which starts as true.
	 */
	private boolean isLogin = false;
	private String tradeOrin;//原交易类型
	private String tradeOrinKey;//原交易流水，用于查询原电子签名数据
	/**
	 * The array is stored by reference, so later writes to it by the caller show through
	 * getBuffer.
	 */
	private byte[] buffer;//电子签名

	public void setTradeType(int type) {
		tradeType = type;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setDeviceInfo(AIPDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public AIPDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setSignatureHandlerListener(
			TradeInterfaces.SignatureHandler listener) {
		this.signatureListener = listener;
	}

	public TradeInterfaces.SignatureHandler getSignatureHandlerListener() {
		return this.signatureListener;
	}

	public void setReceiptHandlerListener(
			TradeInterfaces.ReceiptHandler listener) {
		this.receiptListener = listener;
	}

	public TradeInterfaces.ReceiptHandler getReceiptHandlerListener() {
		return this.receiptListener;
	}

	public void setCommunicationHandlerListener(
			TradeInterfaces.CommunicationHandler listener) {
		this.communicationListener = listener;
	}

	public TradeInterfaces.CommunicationHandler getCommunicationHandlerListener() {
		return this.communicationListener;
	}

	/**
	 * Despite the name, this pair of methods reads and writes the printHandler field.
	 */
	public void setRequestPaperListener(TradeInterfaces.PrintHandler listener) {
		this.printHandler = listener;
	}

	public TradeInterfaces.PrintHandler getRequestPaperListener() {
		return this.printHandler;
	}

	public void setArg(String arg) {
		this.arg = arg;
	}

	public String getArg() {
		return this.arg;
	}

	public void setTNLData(String tnlData) {
		this.tnlData = tnlData;
	}

	public String getTNLData() {
		return this.tnlData;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscount() {
		return this.discount;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone() {
		return this.telephone;
	}

	public void setAccount2(String account2) {
		this.account2 = account2;
	}

	public String getAccount2() {
		return this.account2;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}

	public void setOldTrace(int oldTrace) {
		this.oldTrace = oldTrace;
	}

	public int getOldTrace() {
		return this.oldTrace;
	}

	public void setOldTraceNum(int oldTraceNum) {
		this.oldTraceNum = oldTraceNum;
	}

	public int getOldTraceNum() {
		return this.oldTraceNum;
	}

	public void setRetriRefNum(String retriRefNum) {
		this.retriRefNum = retriRefNum;
	}

	public String getRetriRefNum() {
		return this.retriRefNum;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPan() {
		return this.pan;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getMember_no() {
		return member_no;
	}

	public void setMember_no(String member_no) {
		this.member_no = member_no;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getHolder_name() {
		return holder_name;
	}

	public void setHolder_name(String holder_name) {
		this.holder_name = holder_name;
	}

	public TraceData getTraceData() {
		return traceData;
	}

	public void setTraceData(TraceData traceData) {
		this.traceData = traceData;
	}

	public InputStream getInsStream() {
		return insStream;
	}

	public void setInsStream(InputStream insStream) {
		this.insStream = insStream;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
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

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

}
