/*
 * Builds and runs a void trade on top of BaseTrade, using a card reader chosen by device name.
 * Callers put the original trade's business code, reference number and trace number into
 * sendTradeData. When the server answers, tradeCompleteProcess fills a fresh TradeResult. On "00"
 * it prints a receipt if the stored device capability allows, and only then passes "00" to the
 * base completion. DO_PRINT is set once printing starts, so later reader errors complete the trade
 * instead of failing it. A reader error whose hex form is 8E31 asks the listener for paper, and
 * onPutPaperComplete restarts printing from scratch.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;

import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.DateUtil;
import com.norvedex.utils.StringUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;

import java.text.ParseException;
import java.util.ArrayList;

public class VOIDTrade extends BaseTrade {
	/**
	 * Print timeout in milliseconds, 60000, passed to aipReader.print.
	 */
	private final static int PRINT_TIMEOUT = 1000 * 60;
	/**
	 * Page value written into every receipt line after the two stub labels.
	 */
	private final static int PAGE = 0;
	/**
	 * Stays false until doPrint reaches the printer; afterwards proError completes the trade with
	 * "00" instead of reporting a failure.
	 */
	private Boolean DO_PRINT = false;
	/**
	 * Reader instance from the factory keyed by the device name; used only for printing here.
	 */
	private AIPReaderInterface aipReader;

	public VOIDTrade(String ip, int port, String certificate, String password,
			int timeout, AIPDeviceInfo deviceInfo, Context ctx, Handler handler) {
		super(ip, port, certificate, password, timeout, deviceInfo, ctx, handler);
		this.TAG = "VOIDTrade";
		aipReader = AIPReaderFactoryManager.getFactory(deviceInfo.getName())
				.getAIPReaderInstance();
	}

	/**
	 * Business code goes into sendTradeData together with the original trade's identifiers set
	 * below.
	 */
	public void setBusinessCode(String businessCode) {
		sendTradeData.setBusiness_code(businessCode);
	}

	public void setOldRetriRefNum(String retriRefNumber) {
		sendTradeData.setOldRetriRefNum(retriRefNumber);
	}

	/**
	 * Stores the original trade's trace number; the receipt's voucher number comes from
	 * sendTradeData.getTrace(), not from this value.
	 */
	public void setOldTraceNum(int oldTraceNumber) {
		sendTradeData.setOld_trace(oldTraceNumber);
	}

	/**
	 * Void requests always require a MAC.
	 */
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		// Amount, card number and original transaction type come from the response, but the trace
		// number comes from the request just sent.
		tradeResult = new TradeResult();
		tradeResult.setTransactionType(tradeType);
		tradeResult
				.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		tradeResult.setServerReturnCode(serverReturnCode);
		serverCode = new ServerCode();
		String resDes = serverCode.getCodeDesc(serverReturnCode);
		tradeResult.setAmount(recvTradeData.getAmount());
		tradeResult.setPayPan(recvTradeData.getPan());
		tradeResult.setTraceNumber(sendTradeData.getTrace());
		tradeResult.setOld_trans_type(recvTradeData.getOld_trans_type());

		// Success records the host date, time, terminal, merchant and reference number, then calls
		// doPrint; the base completion runs only after printing succeeds, is skipped, or fails.
		if (serverReturnCode.equalsIgnoreCase("00")) {
			tradeResult.setTradedate(recvTradeData.getHost_date());
			tradeResult.setTradetime(recvTradeData.getHost_time());
			tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
			tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
			tradeResult.setRetriRefNumber(recvTradeData.getRetriRefNum());
			tradeResult.setAuthNumber("");
			tradeResult.setNeedVoid(false);
			tradeResult.setResultDescription(resDes);
			tradeResult.setFailedDescription(null);
			doPrint();
		} else if (serverReturnCode.equalsIgnoreCase("96")
				|| serverReturnCode.indexOf("卡片拒绝") != -1) {
			tradeResult.setNeedVoid(true);
			tradeResult.setResultDescription(serverReturnCode);
			tradeResult.setFailedDescription(null);
			super.tradeCompleteProcess(serverReturnCode);
		} else {
			tradeResult.setResultDescription(resDes);
			tradeResult.setNeedVoid(false);
			tradeResult.setFailedDescription(null);
			super.tradeCompleteProcess(serverReturnCode);
		}
	}

	@Override
	protected void tradeFailedProcess(String errorInfo) {
		// The first failure on an IC card only records errorInfo, sets tradeException and calls
		// emvStop. A later call, or any failure on another card type, builds the failed result and
		// hands it to the base class.
		if (!tradeException
				&& cardType == AIPReaderListeners.CardType.IC_CARD) {
			tradeException = true;
			this.errorInfo = errorInfo;
			emvStop();
		} else {
			tradeResult = new TradeResult();
			tradeResult.setTransactionType(tradeType);
			tradeResult
					.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			tradeResult.setServerReturnCode(null);
			tradeResult.setResultDescription("交易失败");
			tradeResult.setFailedDescription(errorInfo);
			tradeResult.setTraceNumber(sendTradeData.getTrace());
			// Error text containing 发送数据失败 (send failed) or 接收数据失败 (receive failed) sets needVoid;
			// any other error leaves it false.
			if (errorInfo.indexOf("发送数据失败") != -1
					|| errorInfo.indexOf("接收数据失败") != -1) {
				tradeResult.setNeedVoid(true);
			} else {
				tradeResult.setNeedVoid(false);
			}
			super.tradeFailedProcess(errorInfo);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void proError(int errorCode, String errorMsg) {
		// toHexString returns lowercase digits, so 0x8E31 becomes "8e31"; this is why the
		// comparison must ignore case.
		String code = Integer.toHexString(errorCode);
		if ("8E31".equalsIgnoreCase(code)) {
			mOnRequestPrintListener.requestPaper(this);
		} else if (DO_PRINT) {
			super.tradeCompleteProcess("00");
		} else {
			super.proError(errorCode, errorMsg);
		}
	}

	/**
	 * Rebuilds the receipt content and prints again; DO_PRINT is already true from the first
	 * attempt.
	 */
	@Override
	public void onPutPaperComplete() {
		doPrint();
	}

	@SuppressWarnings("deprecation")
	private void doPrint() {
		// Capability is read from the device info stored in preferences, not from the deviceInfo
		// given to the constructor.
		if (AipSharedPreferences.getInstance(getContext())
				.getMPosDeviceInfo().getCapability().isSupportPrint()) {
			DO_PRINT = true;
			// The listener is notified before the receipt lines are built and sent to the reader.
			mOnRequestPrintListener.requestPrint();
			ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();
			setPrintContent(printData, PAGE);
			// The page count comes from preferences. Reader errors go back through proError, and
			// success goes to onPrint.
			aipReader.print(AipSharedPreferences.getInstance(context)
					.getPageCount(), printData, PRINT_TIMEOUT,
					new AIPReaderListeners.PrintListener() {
						@Override
						public void onError(int errCode, String errDesc) {
							VOIDTrade.this.proError(errCode, errDesc);
						}

						@Override
						public void onPrintSucc() {
							VOIDTrade.this.onPrint();
						}
					});
		} else {
			// Without print support, the trade completes at once with "00" and DO_PRINT stays
			// false.
			log("不支持打印");
			onPrint();
		}
	}

	/**
	 * Public so the print callback and the no-printer path share one completion with "00".
	 */
	public void onPrint() {
		super.tradeCompleteProcess("00");
	}

	@SuppressWarnings("deprecation")
	private void setPrintContent(ArrayList<MPosAIPPrintLine> printData, int page) {
		// The two stub labels pass 1 and 2 as their page value, while every later line passes
		// page.
		MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) 1, "商户存根");
		printData.add(merchantT);
		MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) 2, "持卡人存根");
		printData.add(consumerT);
		MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "logo1");
		printData.add(logo);

		/** 商户名称(MERCHANT NAME) */
		MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "商户名称(MERCHANT NAME):");
		printData.add(merchantNameT);
		// A null merchant name prints the title with no value line under it.
		if (recvTradeData.getMerchant_name() != null) {
			int length = recvTradeData.getMerchant_name().length();
			String merchantNameL;
			// Long merchant names are split over two lines
			if (length > 12) {
				merchantNameL = recvTradeData.getMerchant_name().substring(0,
						12);
				String merchantNameF = recvTradeData.getMerchant_name()
						.substring(12, length);
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT,
						MPosAIPPrintLine.Font.ZOME2X2, (byte) page, merchantNameL);
				printData.add(merchantNameVL);
				MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT,
						MPosAIPPrintLine.Font.ZOME2X2, (byte) page, merchantNameF);
				printData.add(merchantNameVR);
			} else {
				merchantNameL = recvTradeData.getMerchant_name();
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT,
						MPosAIPPrintLine.Font.ZOME2X2, (byte) page, merchantNameL);
				printData.add(merchantNameVL);
			}
		}

		/** 商户编码(MERCHANT NO) */
		MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "商户编码(MERCHANT NO):");
		printData.add(merchantNoT);

		MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, recvTradeData.getMerchant_id());
		printData.add(merchantNoV);

		/** 终端编码(TERMINAL NO) 操作号(OPERATOR NO) */
		MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
		printData.add(terminalT);

		MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, recvTradeData.getTerminal_id() + "     0001");
		printData.add(terminalV);

		/** 卡号(CARD NO) */
		MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "卡号(CARD NO):");
		printData.add(cardnoT);

		MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, CommUtil.formatCard(recvTradeData.getPan()));
		printData.add(cardnoV);

		/** 发卡机构(ISSUER) 收单机构(ACQUIRE) */
		MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "发卡机构(ISSUER):        收单机构(ACQUIRE):");
		printData.add(bankT);

		MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, recvTradeData.getBank_name() + "     "
						+ recvTradeData.getAcq_bank_id());
		printData.add(bankV);

		/** 交易类别(TRANS TYPE) */
		MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "交易类别(TRANS TYPE):");
		printData.add(transTypeT);

		MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, recvTradeData.getTrans_name());
		printData.add(transTypeV);

		/** 日期/时间(DATE/TIME) */
		MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "日期/时间(DATE/TIME):");
		printData.add(dateT);
		// If the host date or time fails to parse, only the date line is left out; the rest of the
		// receipt is still built.
		try {
			MPosAIPPrintTextLine dateV = new MPosAIPPrintTextLine(
					MPosAIPPrintLine.AlignPosition.LEFT,
					MPosAIPPrintLine.Font.ZOME2X2,
					(byte) page,
					DateUtil.formatDate(DateUtil.convertStringToDate(
							recvTradeData.getHost_date(), "yyyyMMdd"),
							"yyyy/MM/dd")
							+ " "
							+ DateUtil.formatDate(DateUtil.convertStringToDate(
									recvTradeData.getHost_time(), "HHmmss"),
									"HH:mm:ss"));
			printData.add(dateV);
		} catch (ParseException e) {
			log("日期转换错误");
			e.printStackTrace();
		}

		/** 有效期(EXP DATE) */
		MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "有效期(EXP DATE):");
		printData.add(expT);

		// The first two and next two characters are joined with a slash, e.g. "2512" prints as
		// "25/12"; a missing or shorter expiry prints as blank.
		String expData = recvTradeData.getExpire_date();
		MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, expData == null || expData.length() < 4 ? "" : expData.substring(0, 2) + "/"
						+ expData.substring(2, 4));
		printData.add(expV);

		/** 批次号(BATCH NO) 凭证号(VOUCHER NO) */
		MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "批次号(BATCH NO):        凭证号(VOUCHER NO):");
		printData.add(batchT);

		// Batch and trace both come from the request data, each passed through intForString with
		// 6.
		MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, StringUtil.intForString(
						sendTradeData.getlBatchNo(), 6)
						+ "       "
						+ StringUtil.intForString(sendTradeData.getTrace(), 6));
		printData.add(batchV);

		/** 参考号(REFER NO) */
		MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "参考号(REFER NO):");
		printData.add(referT);

		MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page, recvTradeData.getRetriRefNum());
		printData.add(referV);

		/** 金额(AMOUNT) */
		MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "金额(AMOUNT):");
		printData.add(amountT);

		// The amount line is centred in large font with the prefix "RMB ".
		MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.ZOME2X2,
				(byte) page,
				"RMB "
						+ CommUtil.recoverAmount(recvTradeData.getAmount()));
		printData.add(amountV);

		/** 持卡人签名(CARDHOLDER SIGNATURE) */
		MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "持卡人签名(CARDHOLDER SIGNATURE)");
		printData.add(signT);

		// With no signature image, two blank text lines keep the space for a handwritten
		// signature; otherwise the image is printed centred.
		if (getSignJbgImage().length == 0) {
			MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(
					MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL,
					(byte) page, "                ");
			printData.add(blank);
			printData.add(blank);
		} else {
			MPosAIPPrintElecSignCache signV = new MPosAIPPrintElecSignCache(
					MPosAIPPrintLine.AlignPosition.MID, (byte) page,
					getSignJbgImage());
			printData.add(signV);
		}

		// The transaction code is printed uppercased and right-aligned under the signature area.
		MPosAIPPrintTextLine tranCodeV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.RIGHT, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, transCode.toUpperCase());
		printData.add(tranCodeV);

		// The closing acknowledgement is printed in Chinese and then in English across two lines.
		MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "本人确认以上交易，同意将其记入本卡账户");
		printData.add(sureV);

		MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
		printData.add(sureEngV);
		MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.MID, MPosAIPPrintLine.Font.NORMAL,
				(byte) page, "GOODS SERVICES");
		printData.add(sureEngV1);
	}
}
