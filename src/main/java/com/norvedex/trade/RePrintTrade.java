/*
 * Reprints the last transaction slip on a card reader that has a built-in printer. getLastTrace
 * starts a chain of asynchronous callbacks: the reader is opened, its device info is read and
 * saved, the request is signed and sent to the membership server, and the returned trace is laid
 * out as print lines and sent to the reader. Results go out through onPrint, or through
 * finishTrade plus clearListeners when no trace comes back; both paths close the reader and drop
 * the listeners. A paper-out error asks the print handler for paper, and onPutPaperComplete then
 * prints the stored trace again.
 */
package com.norvedex.trade;

import android.content.Context;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.LastQuertTraceReponse;
import com.norvedex.core.model.TradeResult;
import com.norvedex.listener.LastFlowingListener;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.membership.model.QueryTraceRequest;
import com.norvedex.utils.AIPMembershipEncryptUtil;
import com.norvedex.utils.APKUtil;
import com.norvedex.utils.CommUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.AlignPosition;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.Font;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;

import java.security.PublicKey;
import java.util.ArrayList;

/**
 * Implements the paper listener so that proError can pass this instance to requestPaper and be
 * called back once paper is loaded.
 */
public class RePrintTrade implements TradeInterfaces.OnPutPaperListener {


	
	protected Context context;
	protected TradeInterfaces.OnTradeStartListener mOnTradeStartListener;
	/**
	 * The progress listener is called without a null check in every step, so it must be set before
	 * getLastTrace; the start and finish listeners are checked and may stay null.
	 */
	protected TradeInterfaces.OnTradeProgressListener mOnTradeProgressListener;
	protected TradeInterfaces.OnTradeFinishListener mOnTradeFinishListener;
	/**
	 * Also called without a null check in proError and doPrint, so it must be set before a print
	 * or a paper-out error can occur.
	 */
	protected TradeInterfaces.PrintHandler mOnRequestPrintListener;
	protected int timeout;


	/**
	 * Keeps the last successful server answer so that a print retried after a paper change can
	 * reuse it without querying again.
	 */
	private LastQuertTraceReponse quertTrace;
	private LastFlowingListener lastFlowingListener;


	protected AIPDeviceInfo deviceInfo;
	private AipSharedPreferences aipSharedPreferences = null;

	public static final String TAG = "PrintSalesSlipTrade";
	private static final int PAGE = 0;
	private static final int PRINT_TIMEOUT = 60000;
	/**
	 * Set just before printing starts and reset when the print reports an error; while it is true,
	 * proError reports nothing except the paper-out code.
	 */
	private Boolean DO_PRINT = false;
	private AIPReaderInterface aipReader;

	/**
	 * Reads the saved reader info once here; openDevice later uses this same object and saves it
	 * back after a successful open.
	 */
	public RePrintTrade(Context context) {
		super();
		this.context = context;
		deviceInfo = AipSharedPreferences.getInstance(context)
				.getDeviceInfo();
		aipSharedPreferences = AipSharedPreferences.getInstance(context);
		aipReader = AIPReaderFactoryManager.getFactory("M35")
				.getAIPReaderInstance();

	}

	public void setRequestPaperListener(TradeInterfaces.PrintHandler l) {
		this.mOnRequestPrintListener = l;
	}

	public void setTradeStartListener(TradeInterfaces.OnTradeStartListener l) {
		this.mOnTradeStartListener = l;
	}

	public void setTradeProgressListener(TradeInterfaces.OnTradeProgressListener l) {
		this.mOnTradeProgressListener = l;
	}

	public void setTradeFinishListener(TradeInterfaces.OnTradeFinishListener l) {
		this.mOnTradeFinishListener = l;
	}

	/**
	 * Entry point of the trade; everything after the start callback runs inside reader and server
	 * callbacks, so this returns before any result is known.
	 */
	public void getLastTrace(final QueryTraceRequest queryTraceRequest) {
		if (mOnTradeStartListener != null) {
			mOnTradeStartListener.onTradeStart();
		}
		this.openDevice(queryTraceRequest);
	}

	public void openDevice(final QueryTraceRequest queryTraceRequest) {
		aipReader.openDevice(context, deviceInfo,
				new AIPReaderListeners.OpenDeviceListener() {

					@Override
					public void openSucc() {
						// Saves the reader info only once the connection succeeds.
						AipSharedPreferences.getInstance(context)
								.setDeviceInfo(deviceInfo);
						getDeviceInfo(queryTraceRequest);
					}

					@Override
					public void openFail() {
						mOnTradeProgressListener.onTradeProgress("打开蓝牙失败");
					}
				});
	}

	private void getDeviceInfo(final QueryTraceRequest queryTraceRequest) {
		mOnTradeProgressListener.onTradeProgress("获取设备信息中...");
		aipReader.getDeviceInfo(new AIPReaderListeners.GetDeviceInfoListener() {
			@Override
			public void onError(int errCode, String errDesc) {

				proError(errCode, errDesc);
			}

			@Override
			public void onGetDeviceInfoSucc(MPosAIPDeviceInfo deviceInfo) {

				// Stores the reader's reported info so that doPrint can check its print capability
				// again later without asking the reader.
				AipSharedPreferences.getInstance(context).setMPosDeviceInfo(deviceInfo);
				if (deviceInfo.getCapability().isSupportPrint()) {
					mOnTradeProgressListener.onTradeProgress("正在打印中.....");
					// The reader's serial number becomes part of the request and of the signed
					// string built in queryLastTrace.
					queryTraceRequest.setDevicecd(deviceInfo.getDeviceSN());

					queryLastTrace(queryTraceRequest);
				} else {
					// A reader without a printer ends the trade through onPrint with the 8E13
					// description, before any server call is made.
					onPrint(TradeErrorCode.getErrorDesc("8E13"),
							"8E13");
				}
			}
		});

	}
	private void queryLastTrace(QueryTraceRequest queryTraceRequest)
	{
		// The key comes from the request's own buffer. Both the sign string and the password are
		// signed with it, which replaces the plain password in the request before it is sent.
		PublicKey key = APKUtil.getAPPPublicKey(queryTraceRequest.getBuffer());
		String version = queryTraceRequest.getAppver();
		String userName =queryTraceRequest.getUsername();
		// The signed text joins a fixed prefix, app version, device serial and user name with "|";
		// the serial must already be set by getDeviceInfo.
		String sign = AIPMembershipEncryptUtil.Sign("10000|"+version+"|"+queryTraceRequest.getDevicecd()+"|"+userName, key);

		queryTraceRequest.setSign(sign);
		String password = AIPMembershipEncryptUtil.Sign(queryTraceRequest.getPassword(), key);
		queryTraceRequest.setPassword(password);
		MemberShip memberShip = new MemberShip(context);
		// MemberShip holds its listener weakly: the trade keeps it until the answer comes
		 memberShip.qursyLastTrace(
				System.getProperty("norvedex.smartUrl", "http://203.0.113.10:8880") + AipGlobalParams.SMART_LASTTRACE, queryTraceRequest,
				lastFlowingListener = new LastFlowingListener() {

					@Override
					public void onLastFlowingResult(MemberShip.RequestResult result,
							LastQuertTraceReponse lastTrace) {

						// Only a successful request that has details leads to printing; an empty
						// result or a failed request closes the reader and clears the listeners
						// without calling the finish listener.
						if (result == MemberShip.RequestResult.REQUEST_SUCCESS) {
							if (lastTrace.getDetails() != null) {
								quertTrace = lastTrace;
								mOnTradeProgressListener.onTradeProgress("打开设备");
								doPrint(lastTrace);
							} else {
								mOnTradeProgressListener.onTradeProgress("暂无流水");
								finishTrade();
								clearListeners();
							}

						} else {
							mOnTradeProgressListener.onTradeProgress("获取流水失败");
							finishTrade();
							clearListeners();
						}

					}
				});
	
	}

	/**
	 * Closes the reader connection; the close callback does nothing, so a failed close is not
	 * reported.
	 */
	public void finishTrade() {
		aipReader.closeDevice(new AIPReaderListeners.CloseDeviceListener() {
			@Override
			public void closeSucc() {
			}
		});
	}

	/**
	 * 错误处理*
	 * 
	 * @param code
	 * @param msg
	 */
	public void proError(final int code, String msg) {
		// toHexString gives lowercase hex, so the comparison ignores case: code 0x8E31 (36401)
		// becomes "8e31" and triggers a paper request instead of an error result.
		String responseCode = Integer.toHexString(code);

		if ("8E31".equalsIgnoreCase(responseCode)) {
			mOnRequestPrintListener.requestPaper(this);
		} else if (!DO_PRINT) {

			// Reached for reader errors during device info and after a print error has reset
			// DO_PRINT.
			Log.e(TAG, "读卡器错误 code: " + responseCode + " message: " + msg);
			String desc = TradeErrorCode.getErrorDesc(responseCode);

			// An error code that has no description falls back to the "FFF" description, and the
			// result is always reported with code "02".
			if (desc == null) {
				desc = TradeErrorCode.getErrorDesc("FFF");
			}

			Log.e(TAG, "TradeErrorCode.desc msg: " + desc);
			onPrint(desc, "02");
		}
	}

	@Override
	public void onPutPaperComplete() {
		// Reprints the trace stored by the server callback; the device info check in doPrint is
		// repeated from the saved preferences.
		doPrint(quertTrace);
	}

	private void doPrint(LastQuertTraceReponse lastTrace) {

		// 判断读卡器是否支持打印功能
		if (AipSharedPreferences.getInstance(context).getMPosDeviceInfo()
				.getCapability().isSupportPrint()) {
			// Set before the print handler and the reader are called, so errors that arrive during
			// printing are treated as print errors.
			DO_PRINT = true;
			mOnRequestPrintListener.requestPrint();

			ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();
			setPrintContent(printData,lastTrace,PAGE);
			// The page count comes from saved preferences, while the page argument given to
			// setPrintContent is always PAGE (0).
			aipReader
					.print(AipSharedPreferences.getInstance(context).getPageCount()
							,printData,
							PRINT_TIMEOUT,
							new AIPReaderListeners.PrintListener() {

								@Override
								public void onError(final int errCode, String errDesc) {

									// Clears the global trade flag and DO_PRINT before proError,
									// so an error other than paper-out is reported as a result and
									// ends the trade.
									AipGlobalParams.isTradeProcess = false;
									DO_PRINT = false;
									proError(errCode, errDesc);
								}

								@Override
								public void onPrintSucc() {
									final String result = "打印签购单成功";
									final String resultCode = "00";
									
									onPrint(result, resultCode);
								}
							});
		} else {

			// Same 8E13 result as in getDeviceInfo, reached here when the saved capability does
			// not allow printing.
			AipGlobalParams.isTradeProcess = false;
			Log.i(TAG, "不支持打印");
			onPrint(TradeErrorCode.getErrorDesc("8E13"),
					"8E13");
		}

	}






	/**
	 * Common end of a trade: builds the result, reports it to the finish listener (if set) and the
	 * progress listener, closes the reader and clears the listeners. The progress call must come
	 * before clearListeners, which sets that listener to null.
	 */
	private void onPrint(String reslut, String retureCode) {
		TradeResult tradeResult = new TradeResult();
		tradeResult.setResultDescription(reslut);
		tradeResult.setServerReturnCode(retureCode);
		if (mOnTradeFinishListener != null) {
			mOnTradeFinishListener.onTradeResult(tradeResult);
		}
		mOnTradeProgressListener.onTradeProgress(reslut);
		finishTrade();
		clearListeners();
	}

	/**
	 * Resets the global trade flag and drops three listeners; the print handler is kept.
	 */
	protected void clearListeners() {
		AipGlobalParams.isTradeProcess = false;
		mOnTradeFinishListener = null;
		mOnTradeProgressListener = null;
		mOnTradeStartListener = null;
	}

	/**
	 * 加载凭条信息
	 * 
	 * @param printData
	 *            模板数据
	 */
	private void setPrintContent(ArrayList<MPosAIPPrintLine> printData,LastQuertTraceReponse lastTrace,int page) {

		// 打印凭条存根标识
		MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) 1, "商户存根");
		// The two stub-label lines carry 1 and 2 in the byte slot where every other line carries
		// the page value.
		printData.add(merchantT);
		MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) 2, "持卡人存根");
		printData.add(consumerT);
		// 加载LOGO
		MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.NORMAL, (byte) page, "logo1");
		printData.add(logo);
		// 商户名称
		String merchantNameL = AipSharedPreferences.getInstance(context).getMerchantName();
		String merchantIdL = AipSharedPreferences.getInstance(context).getMerchantId();
		// The merchant name block is printed only when the saved merchant id matches the trace's
		// merchant code; the merchant code itself is always printed below.
		if(merchantIdL.equals(lastTrace.getDetails().getMchtCd())){
		MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) page, "商户名称(MERCHANT NAME):");
		printData.add(merchantNameT);

		int length = merchantNameL.length();
		// Names longer than 12 characters are split at index 12 into two double-size lines; a
		// 15-character name prints as 12 characters, then 3.
		if (length > 12) {
			String merchantNameLeft = merchantNameL.substring(0, 12);
			String merchantNameF = merchantNameL.substring(12, length);
			MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
					AlignPosition.LEFT, Font.ZOME2X2, (byte) page,
					merchantNameLeft);
			printData.add(merchantNameVL);
			MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(
					AlignPosition.LEFT, Font.ZOME2X2, (byte) page, merchantNameF);
			printData.add(merchantNameVR);
		} else {
			MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
					AlignPosition.LEFT, Font.ZOME2X2, (byte) page,
					merchantNameL );
			printData.add(merchantNameVL);
		}
		}
		// 商户编码
		MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) page, "商户编码(MERCHANT NO):");
		printData.add(merchantNoT);
		MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.ZOME2X2, (byte) page,lastTrace.getDetails().getMchtCd() );
		printData.add(merchantNoV);
		// 终端号码与操作员号
		MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) page,
				"终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
		printData.add(terminalT);
		// The operator number is always the fixed text "0001", appended after the terminal code
		// with five spaces.
		MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.ZOME2X2, (byte) page, lastTrace.getDetails().getTermCd() + "     "
						+ "0001");
		printData.add(terminalV);
		// 卡号
		MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) page, "卡号(CARD NO):");
		printData.add(cardnoT);
		MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.ZOME2X2, (byte) page, CommUtil
				.formatCard(lastTrace.getDetails().getPan()));
		printData.add(cardnoV);
		// 发卡机构与收单机构
		MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "发卡机构(ISSUER):        收单机构(ACQUIRE):");
		printData.add(bankT);
		MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) page, lastTrace.getDetails().getBankName()+ "     "
						+ lastTrace.getDetails().getAcqInsIdCd());
		printData.add(bankV);
		// 交易类别
		MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.NORMAL, (byte) page, "交易类别(TRANS TYPE):");
		printData.add(transTypeT);
		MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(
				AlignPosition.LEFT, Font.ZOME2X2, (byte) page, lastTrace.getDetails().getTransType());
		printData.add(transTypeV);
		// 日期/时间
		MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "日期/时间(DATE/TIME):");
		printData.add(dateT);
		String data = lastTrace.getDetails().getTransDate();
		// Dashes in the date become slashes, so "YYYY-MM-DD" prints as "YYYY/MM/DD", followed by
		// the time after one space.
		data = data.replace("-", "/");
		MPosAIPPrintTextLine dateV = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) page, data + " "
						+ lastTrace.getDetails().getTransTime());
		printData.add(dateV);
		// 有效期
		MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "有效期(EXP DATE):");
		printData.add(expT);
		String expData = lastTrace.getDetails().getDateExpr();
		// An empty expiry prints only the label; otherwise the first four characters are split
		// into two pairs, so "ABCD" prints as "AB/CD".
		if (!expData.equals("")) {
			MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(AlignPosition.LEFT,
					Font.ZOME2X2, (byte) page, expData.substring(0, 2) + "/"
							+ expData.substring(2, 4));
			printData.add(expV);
		}
		// 批次与流水
		MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "批次号(BATCH NO):        凭证号(VOUCHER NO):");
		printData.add(batchT);
		// The batch value goes through CommUtil.formatSixData before being joined to the voucher
		// number with six spaces.
		MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) page,
				CommUtil.formatSixData(lastTrace.getDetails().getPartno())
						+ "      " + lastTrace.getDetails().getTransNo());
		printData.add(batchV);
		// 参考号
		MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "参考号(REFER NO):");
		printData.add(referT);
		MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.ZOME2X2, (byte) page, lastTrace.getDetails().getSysTraceNum());
		printData.add(referV);
		// 金额
		MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "金额(AMOUNT):");
		printData.add(amountT);
		// Only the amount value is centered; the amount is printed as given by the server, after
		// the "RMB " prefix.
		MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.ZOME2X2, (byte) page, "RMB " + lastTrace.getDetails().getAmount());
		printData.add(amountV);

		// 打印重打印
		MPosAIPPrintTextLine rePrintT = new MPosAIPPrintTextLine(
				AlignPosition.MID, Font.NORMAL, (byte) page, "重打印凭证(DUPLICATED)");
		printData.add(rePrintT);
		// 打印签名
		MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.NORMAL, (byte) page, "持卡人签名(CARDHOLDER SIGNATURE)");
		printData.add(signT);

		// 打印空行
		MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(AlignPosition.LEFT,
				Font.NORMAL, (byte) page, "                   ");
		// The same blank line object is added twice, leaving two empty lines between the signature
		// label and the acknowledgement text.
		printData.add(blank);
		printData.add(blank);
		// 持卡人确认
		MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.NORMAL, (byte) page, "本人确认以上交易，同意将其记入本卡账户");
		printData.add(sureV);

		MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.NORMAL, (byte) page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
		printData.add(sureEngV);

		MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(AlignPosition.MID,
				Font.NORMAL, (byte) page, "GOODS SERVICES");
		printData.add(sureEngV1);
	}



}
