/*
 * Prints a duplicate slip for one stored TraceData record on a card reader and reports the outcome
 * as a TradeResult. The caller sets the listeners and then calls openDevice. A successful open
 * saves the device info and reads the reader's info; if the reader can print, doPrint builds the
 * slip with setPrintContent and sends it. Each reported outcome goes through onPrint, which
 * notifies the listeners, closes the device and clears listeners. A paper-out error instead asks
 * the print handler for paper, and onPutPaperComplete restarts doPrint. DO_PRINT marks a print in
 * progress, and while it is set proError drops errors other than paper-out.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.LastQuertTraceReponse;
import com.norvedex.core.model.TraceData;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.CommUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;

import java.util.ArrayList;

public class PrintTraceTrade implements TradeInterfaces.OnPutPaperListener {

	public static final String TAG = "PrintSalesSlipTrade";
	private static final int PAGE = 0;
	/**
	 * Sixty seconds in milliseconds, passed as the timeout of aipReader.print.
	 */
	private static final int PRINT_TIMEOUT = 1000 * 60;// 打印超时时间

	protected TradeInterfaces.OnTradeStartListener mOnTradeStartListener;
	protected TradeInterfaces.OnTradeProgressListener mOnTradeProgressListener;
	protected TradeInterfaces.OnTradeFinishListener mOnTradeFinishListener;
	protected TradeInterfaces.PrintHandler mOnRequestPrintListener;
	private TradeInterfaces.onCloseTradeProcessActivityListener closeTradeProcessActivityListener; 
	
	protected Context context;
	protected AIPDeviceInfo deviceInfo;
	protected int timeout;

	private LastQuertTraceReponse quertTrace;
	private int position = 0;

	@SuppressWarnings("unused")
	private AipSharedPreferences aipSharedPreferences = null;

	private TraceData  traceData;

	private Message errorMsg = null;

	/**
	 * Set to true when the slip is sent and back to false when the print fails; while true,
	 * proError neither reports nor ends the trade for errors other than paper-out.
	 */
	private Boolean DO_PRINT = false;

	private AIPReaderInterface aipReader; 
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public PrintTraceTrade(Context context, TraceData traceData) {
		this.context = context;
		this.traceData = traceData;

		// Stored reader info, used by openDevice and written back after a successful open.
		deviceInfo = AipSharedPreferences.getInstance(context).getDeviceInfo();
		aipSharedPreferences = AipSharedPreferences.getInstance(context);
		
		aipReader = AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();
	}
	/**
	 * 关闭打印交易流程工厂交易流程监听器
	 * 
	 * @param listener
	 */
	public void setOnCloseTradeProcessActivityListener(
			TradeInterfaces.onCloseTradeProcessActivityListener listener) {
		this.closeTradeProcessActivityListener = listener;
	}
	
	/**
	 * 打印监听器
	 * 
	 * @param listener
	 */
	public void setRequestPaperListener(
			TradeInterfaces.PrintHandler listener) {
		this.mOnRequestPrintListener = listener;

	}

	/**
	 * 交易开始监听器
	 * 
	 * @param listener
	 */
	public void setTradeStartListener(TradeInterfaces.OnTradeStartListener listener) {
		this.mOnTradeStartListener = listener;
	}

	/**
	 * 交易进行过程监听器
	 * 
	 * @param listener
	 */
	public void setTradeProgressListener(
			TradeInterfaces.OnTradeProgressListener listener) {
		this.mOnTradeProgressListener = listener;
	}

	/**
	 * 交易结束监听器
	 * 
	 * @param listener
	 */
	public void setTradeFinishListener(TradeInterfaces.OnTradeFinishListener listener) {
		this.mOnTradeFinishListener = listener;
	}

	/**
	 * Opening failure only posts a progress message: no TradeResult is produced and finishTrade is
	 * not called, so the caller must handle that case itself.
	 */
	public void openDevice() {
		aipReader.openDevice(context, deviceInfo,
				new AIPReaderListeners.OpenDeviceListener() {
					@Override
					public void openSucc() {
						AipSharedPreferences.getInstance(context).setDeviceInfo(deviceInfo);
						getDeviceInfo(traceData);
					}

					@Override
					public void openFail() {
						mOnTradeProgressListener.onTradeProgress("打开蓝牙失败");
					}
				});
	}

	/**
	 * 获取设备信息
	 */
	private void getDeviceInfo(final TraceData traceData) {
		// The progress listener is called without a null check, so it must be set before
		// openDevice.
		mOnTradeProgressListener.onTradeProgress("获取设备信息中...");
		aipReader.getDeviceInfo(new AIPReaderListeners.GetDeviceInfoListener() {

			@Override
			public void onGetDeviceInfoSucc(MPosAIPDeviceInfo deviceInfo) {
				// Checks the capability just read from the reader and stores it: doPrint checks it
				// again from the stored MPos device info.
				AipSharedPreferences.getInstance(context).setMPosDeviceInfo(deviceInfo);
				if(deviceInfo.getCapability().isSupportPrint())
				{
					mOnTradeProgressListener.onTradeProgress("正在打印中.....");
					doPrint(traceData);
				}else
				{
					// A reader without print capability ends the trade with code "8E13", which
					// onPrint reports as an error result.
					onPrint(TradeErrorCode.getErrorDesc("8E13"), "8E13");
				}
				
			}

			@Override
			public void onError(int errCode, String errDesc) {
				// Reported as a result through proError, which also closes the device.
				proError(errCode, errDesc);
			}
		});
	}

	public void finishTrade() {
		// The close callback is empty, so nothing here waits for the device to finish closing.
		aipReader.closeDevice(new AIPReaderListeners.CloseDeviceListener() {
			
			@Override
			public void closeSucc() {
				
			}
		});
	}

	/**
	 * 处理读卡器返回错误
	 * 
	 * @param code
	 *            错误码
	 * @param message
	 *            描述
	 */
	public void proError(int code, String message) {
		// Integer.toHexString gives lowercase hex with no leading zeros, e.g. 0x8E31 (36401)
		// becomes "8e31", which is why the match ignores case.
		String codeStr = Integer.toHexString(code);
		if ("8E31".equalsIgnoreCase(codeStr)) {
				// Paper-out does not end the trade: the device stays open, no result is reported,
				// and the print handler is expected to call onPutPaperComplete on this object.
				mOnRequestPrintListener.requestPaper(this);
		} else if (!DO_PRINT) {
			Log.e(TAG, "读卡器错误 code: " + codeStr + " message: " + message);

			String desc = TradeErrorCode.getErrorDesc(codeStr);
			// Codes with no known description fall back to the description for "FFF"; either way
			// the result carries code "02", so it is reported as an error.
			if (desc == null)
				desc = TradeErrorCode.getErrorDesc("FFF");
			Log.e(TAG, "TradeErrorCode.desc msg: " + desc);
			onPrint(desc, "02");

		}
	}

	/**
	 * 放纸完成
	 */
	@Override
	public void onPutPaperComplete() {
		// Rebuilds the whole slip and prints it again from the first line, relying on the MPos
		// device info stored by getDeviceInfo.
		doPrint(traceData);
	}

	/**
	 * 打印
	 */
	private void doPrint(TraceData traceData) {
		// Reads the capability from preferences rather than the reader, so getDeviceInfo must have
		// succeeded at least once before this runs.
		MPosAIPDeviceInfo hDeviceInfo = AipSharedPreferences.getInstance(context).getMPosDeviceInfo();
		if (hDeviceInfo.getCapability().isSupportPrint()) {
			DO_PRINT = true;
			mOnRequestPrintListener.requestPrint();
			ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();

			setPrintContent( printData,traceData,PAGE);
		
		  
			// The page count comes from preferences; the same line list is sent for every page.
			aipReader.print(AipSharedPreferences.getInstance(context).getPageCount(), printData, PRINT_TIMEOUT, new AIPReaderListeners.PrintListener() {
				
				@Override
				public void onPrintSucc() {

					String result = "打印签购单成功";
					// Only "00" makes onPrint set the success result type.
					String resultCode = "00";
					
					onPrint(result, resultCode);
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					
						// The trade flag is cleared here as well, because the paper-out path in
						// proError never reaches clearListeners. Printing has stopped, so proError
						// reports any other error.
						AipGlobalParams.isTradeProcess = false;
						DO_PRINT = false;
						proError(errCode, errDesc);
					
				}
			});

			
		} else {
			// onPrint clears this flag again through clearListeners; it is cleared here before the
			// result is delivered to the listeners.
			AipGlobalParams.isTradeProcess = false;
			Log.i(TAG, "不支持打印");
			onPrint(TradeErrorCode.getErrorDesc("8E13"), "8E13");
		}

	}

	/**
	 * 打印结果回调
	 */
	private void onPrint(String reslut,String retureCode) {
		// Any code other than "00", such as "8E13" or "02", yields the error result type; the
		// description passed in becomes both the result text and the final progress message.
		TradeResult  tradeResult = new TradeResult();
		tradeResult.setResultDescription(reslut);
		tradeResult.setTransactionType(AipGlobalParams.TRACEPRINT);
		if(retureCode.equals("00"))
		{
			tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
			
		}else
		{
			tradeResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
		}
		tradeResult.setServerReturnCode(retureCode);
		
		// The finish and close listeners are optional, but the progress listener below is called
		// without a check.
		if (mOnTradeFinishListener != null) {
			mOnTradeFinishListener.onTradeResult(tradeResult);
		}
		
		if( this.closeTradeProcessActivityListener != null)
		{
			closeTradeProcessActivityListener.onCloseTradeProcessActivity(tradeResult);
		}
		
		mOnTradeProgressListener.onTradeProgress(reslut);
		
		// After this, the finish, progress and start listeners are null and must be set again
		// before another run; the print handler and close listener stay set.
		finishTrade();
		clearListeners();
	}

	protected void clearListeners() {
		AipGlobalParams.isTradeProcess = false;
		mOnTradeFinishListener = null;
		mOnTradeProgressListener = null;
		mOnTradeStartListener = null;
	}
	
	
	/**
	 * Appends the slip lines to printData in print order; the byte argument is the page value,
	 * where the two stub titles use 1 and 2 and every other line uses page.
	 */
	private void setPrintContent(ArrayList<MPosAIPPrintLine> printData, TraceData queryTrace, int page) {
		
		MPosAIPPrintTextLine  merchantT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)1, "商户存根");
		printData.add(merchantT);
		
		MPosAIPPrintTextLine  consumerT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)2, "持卡人存根");
		printData.add(consumerT);
		
		MPosAIPPrintTextLine  logo = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "logo1");
		printData.add(logo);
			
		
		String merchantNameL = AipSharedPreferences.getInstance(context).getMerchantName();//商户名称
		String merchantIdL = AipSharedPreferences.getInstance(context).getMerchantId();//商户号
		// The merchant name from preferences is printed only when the stored merchant id equals
		// the trace's merchant code; otherwise the slip starts at the merchant number.
		if(merchantIdL.equals(queryTrace.getMchtCd()))
		{
			MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
			   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "商户名称(MERCHANT NAME):");
			printData.add(merchantNameT);
			int length = merchantNameL.length();
			// Names longer than 12 characters are split into two double-size lines: a 20-character
			// name prints as characters 0 to 11, then 12 to 19; any remainder past 24 still goes
			// on the second line.
			if(length > 12)
			{
				String merchantNameLeft =  merchantNameL.substring(0,12);
				String merchantNameF =  merchantNameL.substring(12,length);
				
				MPosAIPPrintTextLine  merchantNameVL = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
				   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, merchantNameLeft);
				printData.add(merchantNameVL);
				
				MPosAIPPrintTextLine  merchantNameVR = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
				   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, merchantNameF);
				printData.add(merchantNameVR);
			}else
			{
				MPosAIPPrintTextLine  merchantNameVL = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
				   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, merchantNameL);
				printData.add(merchantNameVL);
			}
			
		}
		
		
		MPosAIPPrintTextLine  merchantNoT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "商户编码(MERCHANT NO):");
		printData.add(merchantNoT);
		
		
		MPosAIPPrintTextLine  merchantNoV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getMchtCd());
		printData.add(merchantNoV);
		
		
		MPosAIPPrintTextLine  terminalT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "终端编码(TERMINAL NO):   操作号(OPERATOR NO):"); 
		printData.add(terminalT);
		
		MPosAIPPrintTextLine  terminalV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getTermCd() +"     "+"0001");
		printData.add(terminalV);
		
		
		MPosAIPPrintTextLine  cardnoT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "卡号(CARD NO):");
		printData.add(cardnoT);
		
		MPosAIPPrintTextLine  cardnoV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getPan());
		printData.add(cardnoV);
		
		
		
		MPosAIPPrintTextLine  bankT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "发卡机构(ISSUER):        收单机构(ACQUIRE):");
		printData.add(bankT);
		
		MPosAIPPrintTextLine  bankV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getBankName()+"     "+queryTrace.getAcqInsIdCd());
		printData.add(bankV);
		
		
		MPosAIPPrintTextLine  transTypeT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "交易类别(TRANS TYPE):");
		printData.add(transTypeT);
		
		MPosAIPPrintTextLine  transTypeV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getTransType().toString());
		printData.add(transTypeV);
		
		
		
		MPosAIPPrintTextLine  dateT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "日期/时间(DATE/TIME):");
		printData.add(dateT);
		
		// Each "-" in the date's string form becomes "/", so a value shaped YYYY-MM-DD prints as
		// YYYY/MM/DD, followed by the time.
		String data = queryTrace.getDate().toString().replace("-", "/");
		MPosAIPPrintTextLine  dateV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, data  +" "+queryTrace.getTime());
		printData.add(dateV);
		
		
		MPosAIPPrintTextLine  expT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "有效期(EXP DATE):");
		printData.add(expT);
		
		String expData = queryTrace.getDateExpr();
		// A non-empty expiry needs at least four characters: "abcd" prints as "ab/cd", while a
		// shorter value makes substring throw; an empty or null expiry prints the heading only.
		if(expData != null && !expData.equals(""))
		{
			MPosAIPPrintTextLine  expV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
			   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, expData.substring(0,2)+"/"+expData.substring(2,4));
			printData.add(expV);
		}
		
		
		MPosAIPPrintTextLine  batchT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "批次号(BATCH NO):        凭证号(VOUCHER NO):");
		printData.add(batchT);
		
		String partno ="";
		String tranno ="";
		// A missing batch or voucher number prints as an empty string, leaving only the spaces
		// between them.
		if(queryTrace.getPartno() != null)
		{
			partno = CommUtil.formatSixData(queryTrace.getPartno().toString());
		}
		if(queryTrace.getTransNo() != null)
		{
			tranno = queryTrace.getTransNo();
		}
		
		MPosAIPPrintTextLine  batchV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, partno+
		   		"      "+tranno);
		printData.add(batchV);
		
		
		
		MPosAIPPrintTextLine  referT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "参考号(REFER NO):");
		printData.add(referT);
		
		MPosAIPPrintTextLine  referV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, queryTrace.getRetriRefNum().toString());
		printData.add(referV);
		
	
		MPosAIPPrintTextLine  amountT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "金额(AMOUNT):");
		printData.add(amountT);
		
		MPosAIPPrintTextLine  amountV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.ZOME2X2, (byte)page, "RMB "+queryTrace.getAmount());
		printData.add(amountV);
		
	
		
		MPosAIPPrintTextLine  rePrintT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "重打印凭证(DUPLICATED)");
		printData.add(rePrintT);
		
		
		MPosAIPPrintTextLine  signT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "持卡人签名(CARDHOLDER SIGNATURE)");
		printData.add(signT);
		
	
		
		
		MPosAIPPrintTextLine  blank = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "                   ");
		// The same blank line object is added twice, giving two empty lines between the signature
		// heading and the acknowledgement text.
		printData.add(blank);
		printData.add(blank);
		
		
		MPosAIPPrintTextLine  sureV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "本人确认以上交易，同意将其记入本卡账户");
		printData.add(sureV);
		
		MPosAIPPrintTextLine  sureEngV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
		printData.add(sureEngV);
		
		MPosAIPPrintTextLine  sureEngV1 = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID, 
		   		MPosAIPPrintLine.Font.NORMAL, (byte)page, "GOODS SERVICES");
		printData.add(sureEngV1);
	}

}
