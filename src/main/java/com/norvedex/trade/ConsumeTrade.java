/*
 * Runs a card purchase on a mobile POS reader. start() sends a position first, and the base trade
 * starts only when the result comes back. Once the POS time arrives, it waits for a card. Online
 * IC replies go back to the reader through emvComplete. A qPBOC offline approval reads the newest
 * offline record from the reader and uploads it as a TC through QpbocTcUpload when a connection
 * exists; otherwise the record is only counted locally. Success paths build a TradeResult and
 * print a receipt through doPrint, and the base completion runs after printing. The DO_PRINT flag
 * is shared between doPrint and proError.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.QpbocTradeCount;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.DateUtil;
import com.j256.ormlite.dao.Dao;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPBOCOnlineData;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Implements QpbocTcUploadListener so that upload outcomes land in onQpbocTcUploadSuccess and
 * onQpbocTcUploadFailed. The listener handed to QpbocTcUpload is an anonymous wrapper that
 * forwards to these same two methods.
 */
public class ConsumeTrade extends BaseTrade implements QpbocTcUpload.QpbocTcUploadListener {

	/**
	 * Holds what packTCUploadData returns. That is sendTradeData itself with some fields
	 * overwritten, so this field and sendTradeData refer to the same object.
	 */
	private JsonTradeData tcUploadData;
	/**
	 * Page byte given to every receipt line except the two stub-title lines, which use 1 and 2
	 * instead.
	 */
	private static final int PAGE = 0;
	protected Dao<QpbocTradeCount, Integer> qpbocTradeCountDao;
	protected Boolean isPbocTrade = false;
	/**
	 * Record total reported by the reader. It serves as the number of the record to read and later
	 * delete, and, minus one, as the new local count after a successful upload.
	 */
	private int offlineDataCount = 0;
	private AIPReaderInterface aipReader;
	/**
	 * 60 * 1000 = 60000, passed as the timeout argument of aipReader.print.
	 */
	private static final int PRINT_TIMEOUT = 60 * 1000;
	/**
	 * Set to true when printing is requested and never set back to false in this class. From then
	 * on proError finishes the trade as "00" instead of failing it, except for error 0x8E31.
	 */
	private Boolean DO_PRINT = false;

	public ConsumeTrade(String ip, int port, String certPath, String password,
			int timeout, AIPDeviceInfo mPosDeviceInfo, Context context,
			Handler handler) {
		super(ip, port, certPath, password, timeout, mPosDeviceInfo, context,
						handler);
		// The reader is picked by the device name through the factory. Every reader call in this
		// class goes through this one instance.
		aipReader = AIPReaderFactoryManager.getFactory(mPosDeviceInfo.getName())
				.getAIPReaderInstance();
		// Set after the super constructor returns, so log output from here on uses this tag.
		TAG = "ConsumeTrade";
	}

	/**
	 * Writes straight into sendTradeData. packTCUploadData keeps the value because it reuses the
	 * same object.
	 */
	public void setBusinessCode(String business_code) {
		sendTradeData.setBusiness_code(business_code);
	}

	public Boolean getIsPbocTrade() {
		return isPbocTrade;
	}

	public void setIsPbocTrade(Boolean isPbocTrade) {
		this.isPbocTrade = isPbocTrade;
	}

	@Override
	protected void emvComplete() {
		Log.d(TAG, "emvComplete");
		String data = recvTradeData.getEMVData();
		MPosAIPPBOCOnlineData onlineData = new MPosAIPPBOCOnlineData();
		try {
			byte[] bytes = StringUtil.hexStringToBytes(data);
			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes);
			BERTLV t = tlvs.get("91");
			if (t != null) {
				log("has 91 tag");
				byte[] issuerAuth = t.getValueBytes();
				onlineData.setIssuerAuthentication(issuerAuth);
			}
			String returnCode = recvTradeData.getReturn_code();
			// Calling equals on the literal keeps a null return code out of the "00" branch
			// without a null check.
			if ("00".equals(returnCode)) {
				onlineData.setAuthorizationRespCode(returnCode.getBytes());
			} else {
				onlineData.setAuthorizationRespCode("01".getBytes());
			}

			BERTLV t1 = tlvs.get("71");
			if (t1 != null) {
				log("has 71 tag");
				onlineData.setScript71(t1.getValueBytes());
			}
			BERTLV t2 = tlvs.get("72");
			if (t2 != null) {
				log("has 72 tag");
				onlineData.setScript72(t2.getValueBytes());
			}

		} catch (Exception e) {
			Log.e(TAG,"服务器响应数据解析错误",e);
		}
		// Runs even after a parse error in the try block above, so the reader always gets an
		// EMVComplete call, possibly with empty online data.
		aipReader.EMVComplete(onlineData, new AIPReaderListeners.EMVCompleteListener() {
			@Override
			public void onEMVCompleteSucc(MPosAIPEMVCompleteResult result) {
				ConsumeTrade.this.onEMVComplete(result);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				ConsumeTrade.this.proError(errCode, errDesc);
			}
		});

	}

	@Override
	public void start() {
		sendPosition("02");
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("设备认证中");
		}
	}

	@Override
	public void onSendPositionResult(MemberShip.RequestResult requestResult) {
		// The request result is not inspected, so the base trade starts whether or not sending the
		// position succeeded.
		super.start();
	}

	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	@Override
	public void onGetDateTime(String dateTime) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
		}
		sendTradeData.setPos_date(dateTime.substring(0, 8));
		sendTradeData.setPos_time(dateTime.substring(8));
		AIPReaderListeners.WaitCardType waitCardType = AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD;
		// 金额不超过1000.00元且设备支持非接时，允许挥卡
		if (sendTradeData.getAmount().compareTo("000000100000") <= 0
				&& AipSharedPreferences.getInstance(getContext())
						.getMPosDeviceInfo().getCapability().isSupportRFCard()) {
			waitCardType = AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD;
		}
		waitingCard(waitCardType);
	}

	@Override
	public void onPbocStartTrade(AIPReaderListeners.QpbocStartTradeResult result) {
		tradeResult = new TradeResult();
		if (result == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_APPROVE) {
			// The total comes first because it is also the number of the record that
			// readAOfflineFlow fetches next.
			aipReader.getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {

				@Override
				public void onGetOfflineFlowNumSucc(int count) {
					offlineDataCount = count;
					Log.e(TAG, "读取终端流水总数" + count);
					aipReader.readAOfflineFlow(count,
							new AIPReaderListeners.ReadAOfflineFlowListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									ConsumeTrade.this.proError(errCode, errDesc);
								}

								@Override
								public void onReadAOfflineFlowSucc(
										MPosAIPQpbocReadFlowResult flowResult) {

									boolean isConnect = CommUtil
											.isConnectionState(getContext());
									// packTCUploadData overwrites the PAN and amount in
									// sendTradeData with the card record's values. The receipt and
									// the offline TradeResult read those fields later.
									tcUploadData = packTCUploadData(flowResult);// 打包上送数据
									// Must come before any tradeCompleteProcess call on this path.
									// That method branches on tradeType, and EMV_OFFLINE_UPLOAD
									// forces code "00" and the qPBOC receipt.
									setTradeType(AipGlobalParams.EMV_OFFLINE_UPLOAD);// 交易类型
									if (isConnect) {
										// The socket listener is pointed at this trade before the
										// upload object takes over the same socket operator.
										sslSocketOperator
												.setSocketOperatorListener(ConsumeTrade.this);
										QpbocTcUpload tcUpload = new QpbocTcUpload(
												aipReader, sslSocketOperator,
												tcUploadData,
												sendTradeData.getPan(),
												flowResult.getFlowData(),
												new QpbocTcUpload.QpbocTcUploadListener() {
													@Override
													public void onQpbocTcUploadFailed(
															String msg) {
														ConsumeTrade.this.onQpbocTcUploadFailed(msg);
													}

													@Override
													public void onQpbocTcUploadSuccess(
															String return_code) {
														ConsumeTrade.this.onQpbocTcUploadSuccess(return_code);
													}
												});
										tcUpload.setTradeAmount(sendTradeData
												.getAmount());
										tcUpload.setMember_no(member_no);
										tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
										tcUpload.setDbHelper(getHelper());
										tcUpload.start();
									} else {
										// With no connection, the trade ends here: the record
										// stays on the reader and the local count goes up by one.
										AipGlobalParams.isTradeProcess = false;
										try {
											// The same call that onQpbocTcUploadFailed logs as
											// adding one to the local app record count.
											getHelper()
													.addOrCutOneQqbpocFlow(true);
										} catch (SQLException e) {
											e.printStackTrace();
										}
										// The text passed here does not reach the result, because
										// the EMV_OFFLINE_UPLOAD branch replaces it with "00".
										tradeCompleteProcess("交易成功");
									}
								}
							});
				}

				@Override
				public void onError(int errCode, String errDesc) {
					ConsumeTrade.this.proError(errCode, errDesc);
				}
			});
		} else if (result == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_REFUSE) {// 脱机拒绝
			AipGlobalParams.isTradeProcess = false;
			if (mOnTradeFinishListener != null) {
				tradeResult.setServerReturnCode("01");
				tradeResult.setFailedDescription("脱机拒绝");
				tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
				mOnTradeFinishListener.onTradeResult(tradeResult);
			}
		} else if (result == AIPReaderListeners.QpbocStartTradeResult.TURN_ONLINE) {// 转接触式联机交易
			AipGlobalParams.isTradeProcess = false;
			if (mOnTradeFinishListener != null) {
				tradeResult.setServerReturnCode("02");
				tradeResult.setFailedDescription("请转接触式联机交易");
				tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
				mOnTradeFinishListener.onTradeResult(tradeResult);
			}
		} else if (result == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_FLOW_FULL) {// 脱机流水满
			AipGlobalParams.isTradeProcess = false;
			if (mOnTradeFinishListener != null) {
				tradeResult.setServerReturnCode("03");
				tradeResult.setFailedDescription("脱机流水满，请先结算");
				tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
				mOnTradeFinishListener.onTradeResult(tradeResult);
			}
		} else if (result == AIPReaderListeners.QpbocStartTradeResult.QPBOC_TRADE_FAILED) {// 交易失败
			AipGlobalParams.isTradeProcess = false;
			if (mOnTradeFinishListener != null) {
				tradeResult.setServerReturnCode("04");
				tradeResult.setFailedDescription("交易失败");
				tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
				mOnTradeFinishListener.onTradeResult(tradeResult);
			}
		}
	}

	// TC上送成功处理
	@Override
	public void onQpbocTcUploadSuccess(String return_code) {
		// Only an upload answer of "00" deletes the reader record and lowers the local count.
		if ("00".equals(return_code)) {
			log("TC/脚本上送成功,删除终端流水数据");
			// The uploaded record (number offlineDataCount, the one read) is deleted without waiting
			// for the callback. The local count and the completion below run at once, and a failed
			// delete only reaches proError.
			aipReader.deleteAOfflineFlow(offlineDataCount, new AIPReaderListeners.DeleteAOfflineFlowListener() {
				@Override
				public void onError(int errCode, String errDesc) {
					ConsumeTrade.this.proError(errCode, errDesc);
				}

				@Override
				public void onDeleteAOfflineFlowSucc() {
				}
			});
			QpbocTradeCount model = new QpbocTradeCount();
			// The local count becomes the reader total minus the deleted record. For example, a
			// total of 5 with record 5 deleted stores 4. The log line only appears when
			// verifyQpbocFlowCount returns true; an SQLException is printed and the trade still
			// completes.
			model.setCount(offlineDataCount - 1);
			try {
				if (getHelper().verifyQpbocFlowCount(model)) {
					Log.e(TAG, "同步流水总数到本地数据库成功。");
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} else {
			// The record stays on the reader: counted and completed like a failed upload.
			onQpbocTcUploadFailed(return_code);
			return;
		}
		// The argument is "00", and tradeType is still EMV_OFFLINE_UPLOAD, so this leads to the
		// qPBOC receipt print.
		tradeCompleteProcess("00");
	}

	// TC上送失败处理
	@Override
	public void onQpbocTcUploadFailed(String msg) {
		// An SQLException from the count update is only printed. Completion with "00" follows
		// either way, the same as after a successful upload.
		log("TC/脚本上送失败:= " + msg + "本地app流水数+1");
		try {
			getHelper().addOrCutOneQqbpocFlow(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		tradeCompleteProcess("00");
	}

	/**
	 * Does not build a new object. It mutates and returns sendTradeData, taking the card serial
	 * and PAN and the amount from the reader record, and the PSAM number from the stored device's
	 * hardware serial.
	 */
	public JsonTradeData packTCUploadData(MPosAIPQpbocReadFlowResult result) {
		MPosAIPDeviceInfo mPosInfo = AipSharedPreferences.getInstance(context)
				.getMPosDeviceInfo();
		JsonTradeData tcTrade = sendTradeData;
		tcTrade.setTrans_name("qpboc TC/SC上送");
		tcTrade.setBusiness_code(sendTradeData.getBusiness_code());
		tcTrade.setEMVCardNo(result.getPanSerial());
		tcTrade.setPan(result.getPan());
		tcTrade.setAmount(result.getAmount());
		tcTrade.setPsam_no(mPosInfo.getHardwareSN());

		return tcTrade;
	}

	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		tradeResult = new TradeResult();
		tradeResult.setTransactionType(tradeType);
		tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		tradeResult.setServerReturnCode(serverReturnCode);
		tradeResult.setTraceNumber(sendTradeData.getTrace());
		if (tradeType == AipGlobalParams.EMV_OFFLINE_UPLOAD) {
			tradeResult.setAmount(sendTradeData.getAmount());
			tradeResult.setPayPan(sendTradeData.getPan());
			tradeResult.setServerReturnCode("00");
			tradeResult.setResultDescription("00交易成功");
			tradeResult.setFailedDescription("");
			tradeResult.setInvoice(sendTradeData.getTrace());
			doPrint();
		} else {
			serverCode = new ServerCode();
			String resDes = serverCode.getCodeDesc(serverReturnCode);
			tradeResult.setAmount(recvTradeData.getAmount());
			tradeResult.setPayPan(recvTradeData.getPan());
			if (serverReturnCode.equalsIgnoreCase("00")) {// 00交易成功
				tradeResult.setInvoice(sendTradeData.getTrace());
				tradeResult.setTradedate(recvTradeData.getHost_date());
				tradeResult.setTradetime(recvTradeData.getHost_time());
				tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
				tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
				tradeResult.setRetriRefNumber(recvTradeData.getRetriRefNum());
				tradeResult.setPosSN(AipGlobalParams.POSSN);
				tradeResult.setBank_id(recvTradeData.getBank_id());
				tradeResult.setBank_name(recvTradeData.getBank_name());
				tradeResult.setExpire_date(recvTradeData.getExpire_date());
				// Adding "" turns the values into strings for the result setters.
				tradeResult.setlBathch_no(recvTradeData.getlBatchNo() + "");
				tradeResult.setOld_trace(recvTradeData.getOld_trace() + "");
				tradeResult.setMerchant_name(recvTradeData.getMerchant_name());
				tradeResult.setTrace(recvTradeData.getTrace() + "");
				tradeResult.setAuthNumber("");
				tradeResult.setNeedVoid(false);
				tradeResult.setResultDescription(resDes);
				tradeResult.setFailedDescription(null);
				doPrint();
			} else {// 并不是交易成功
				// A reversal is flagged when the code is "96" or the text contains "卡片拒绝". The raw
				// code then becomes the description instead of the ServerCode text.
				if (serverReturnCode.equalsIgnoreCase("96")
						|| serverReturnCode.indexOf("卡片拒绝") != -1) {// 需要冲正
					tradeResult.setNeedVoid(true);

					tradeResult.setResultDescription(serverReturnCode);
				} else {
					tradeResult.setNeedVoid(false);
					tradeResult.setResultDescription(resDes);
				}
				tradeResult.setFailedDescription(null);
				super.tradeCompleteProcess(serverReturnCode);
			}
		}
	}

	@Override
	protected void tradeFailedProcess(String errorInfo) {
		if (!tradeException && cardType == AIPReaderListeners.CardType.IC_CARD) {
			tradeException = true;
			this.errorInfo = errorInfo;
			emvStop();
		} else {
			tradeResult = new TradeResult();
			tradeResult.setTransactionType(tradeType);
			tradeResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			tradeResult.setServerReturnCode(null);
			tradeResult.setResultDescription("交易失败");
			tradeResult.setFailedDescription(errorInfo);
			// A reversal is flagged only when the error text contains the send-failure or
			// receive-failure phrase.
			if (errorInfo.indexOf("发送数据失败") != -1
					|| errorInfo.indexOf("接收数据失败") != -1) {
				tradeResult.setNeedVoid(true);
			} else {
				tradeResult.setNeedVoid(false);
			}
			tradeResult.setTraceNumber(sendTradeData.getTrace());
			super.tradeFailedProcess(errorInfo);
		}
	}

	@Override
	public void proError(int code, String msg) {
		String codeStr = Integer.toHexString(code);
		if ("8E31".equalsIgnoreCase(codeStr)) {
			mOnRequestPrintListener.requestPaper(this);
		} else {
			// Once printing has started, any other reader error still finishes the trade through
			// the base completion with "00".
			if (DO_PRINT) {
				super.tradeCompleteProcess("00");
			} else {
				super.proError(code, msg);
			}

		}

	}

	@Override
	public void onPutPaperComplete() {
		doPrint();
	}

	private void doPrint() {
		// Checks the stored device capability on every call. Without printer support it goes
		// straight to onPrint, so the base completion happens either way. With support it sets
		// DO_PRINT before the print request, so errors reported during printing are handled by
		// proError as "00".
		boolean isSupport = AipSharedPreferences.getInstance(getContext())
				.getMPosDeviceInfo().getCapability().isSupportPrint();
		if (isSupport) {
			DO_PRINT = true;
			mOnRequestPrintListener.requestPrint();
			ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();

			if (tradeType == AipGlobalParams.EMV_OFFLINE_UPLOAD) {
				qpbocSetPrintContent(printData, PAGE);
			} else {
				setPrintContent(printData, PAGE);
			}
			// The copy count comes from stored preferences. The printer's success callback is the
			// only route to onPrint on this branch.
			aipReader.print(AipSharedPreferences.getInstance(context)
					.getPageCount(), printData, PRINT_TIMEOUT,
					new AIPReaderListeners.PrintListener() {
						@Override
						public void onError(int errCode, String errDesc) {
							ConsumeTrade.this.proError(errCode, errDesc);
						}

						@Override
						public void onPrintSucc() {
							ConsumeTrade.this.onPrint();
						}
					});
		} else {
			log("不支持打印");
			onPrint();
		}

	}

	public void onPrint() {
		// Always completes with "00". Both callers of doPrint here are success paths, and the
		// offline upload branch has already forced "00".
		super.tradeCompleteProcess("00");
	}

	private void qpbocSetPrintContent(ArrayList<MPosAIPPrintLine> printData,
			int page) {

		MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) 1, "商户存根");
		printData.add(merchantT);
		MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) 2, "持卡人存根");
		printData.add(consumerT);

		MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "logo1");
		printData.add(logo);

		MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "商户名称(MERCHANT NAME):");
		printData.add(merchantNameT);
		String merchantName = AipSharedPreferences.getInstance(getContext())
				.getMerchantName();
		// A null merchant name prints only the title line.
		if (merchantName != null) {
			int length = merchantName.length();
			String merchantNameL = null;
			String merchantNameF = null;
			// 商户名称超过12个字时分两行打印
			if (length > 12) {
				// A name of 20 characters prints as 12 characters, then the remaining 8
				// characters, on two lines.
				merchantNameL = merchantName.substring(0, 12);
				merchantNameF = merchantName.substring(12, length);
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameL);
				printData.add(merchantNameVL);
				MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameF);
				printData.add(merchantNameVR);
			} else {
				merchantNameL = merchantName;
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameL);
				printData.add(merchantNameVL);
			}
		}

		MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "商户编码(MERCHANT NO):");
		printData.add(merchantNoT);
		MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page, AipSharedPreferences
						.getInstance(getContext()).getMerchantId());
		printData.add(merchantNoV);
		MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
		printData.add(terminalT);
		// The operator number is fixed text, placed after five spaces following the stored
		// terminal id.
		MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page, AipSharedPreferences
						.getInstance(getContext()).getTerminalId()
						+ "     0001");
		printData.add(terminalV);
		MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "卡号(CARD NO):");
		printData.add(cardnoT);
		MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				CommUtil.formatCard(sendTradeData.getPan()));
		printData.add(cardnoV);
		MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "交易类别(TRANS TYPE):");
		printData.add(transTypeT);
		MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page, "消费");
		printData.add(transTypeV);
		MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "金额(AMOUNT):");
		printData.add(amountT);
		// After packing, sendTradeData holds the amount from the reader record, so this prints the
		// card record's amount.
		MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				"RMB "
						+ CommUtil.recoverAmount(sendTradeData.getAmount()));
		printData.add(amountV);
		MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "本人确认以上交易，同意将其记入本卡账户");
		printData.add(sureV);
		MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
		printData.add(sureEngV);
		MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "GOODS SERVICES");
		printData.add(sureEngV1);

	}

	/**
	 * Builds the online receipt from the server reply. Batch and voucher come from sendTradeData
	 * through intForString with 6; everything else comes from recvTradeData.
	 */
	private void setPrintContent(ArrayList<MPosAIPPrintLine> printData, int page) {
		MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) 1, "商户存根");
		printData.add(merchantT);
		MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) 2, "持卡人存根");
		printData.add(consumerT);

		MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "logo1");
		printData.add(logo);

		MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "商户名称(MERCHANT NAME):");
		printData.add(merchantNameT);
		// A null merchant name from the server prints only the title line. A name longer than 12
		// characters is split after the twelfth.
		if (recvTradeData.getMerchant_name() != null) {
			int length = recvTradeData.getMerchant_name().length();
			String merchantNameL = null;
			String merchantNameF = null;
			// 商户名称超过12个字时分两行打印
			if (length > 12) {
				merchantNameL = recvTradeData.getMerchant_name().substring(0,
						12);
				merchantNameF = recvTradeData.getMerchant_name().substring(12,
						length);
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameL);
				printData.add(merchantNameVL);
				MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameF);
				printData.add(merchantNameVR);
			} else {
				merchantNameL = recvTradeData.getMerchant_name();
				MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
						MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
						merchantNameL);
				printData.add(merchantNameVL);
			}
		}

		MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "商户编码(MERCHANT NO):");
		printData.add(merchantNoT);
		MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				recvTradeData.getMerchant_id());
		printData.add(merchantNoV);
		MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
		printData.add(terminalT);
		MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				recvTradeData.getTerminal_id() + "     0001");
		printData.add(terminalV);
		MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "卡号(CARD NO):");
		printData.add(cardnoT);
		MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				CommUtil.formatCard(recvTradeData.getPan()));
		printData.add(cardnoV);
		MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"发卡机构(ISSUER):        收单机构(ACQUIRE):");
		printData.add(bankT);
		MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page, recvTradeData.getBank_name()
						+ "     " + recvTradeData.getAcq_bank_id());
		printData.add(bankV);
		MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "交易类别(TRANS TYPE):");
		printData.add(transTypeT);
		MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				recvTradeData.getTrans_name());
		printData.add(transTypeV);
		MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "日期/时间(DATE/TIME):");
		printData.add(dateT);
		// Host date and time are parsed as yyyyMMdd and HHmmss and reprinted as yyyy/MM/dd and
		// HH:mm:ss. If either fails to parse, only the date value line is dropped; its title line
		// above is still printed.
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
		MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "有效期(EXP DATE):");
		printData.add(expT);
		// The first two and the next two characters are joined with a slash, so "abcd" prints as
		// "ab/cd"; a missing or shorter expiry prints as blank.
		String expData = recvTradeData.getExpire_date();
		MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page, expData == null || expData.length() < 4 ? "" : expData.substring(0, 2) + "/"
						+ expData.substring(2, 4));
		printData.add(expV);
		MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"批次号(BATCH NO):        凭证号(VOUCHER NO):");
		printData.add(batchT);
		MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				com.norvedex.utils.StringUtil.intForString(sendTradeData.getlBatchNo(), 6)
						+ "       "
						+ com.norvedex.utils.StringUtil.intForString(sendTradeData.getTrace(), 6));
		printData.add(batchV);
		MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "参考号(REFER NO):");
		printData.add(referT);
		MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.LEFT,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page,
				recvTradeData.getRetriRefNum());
		printData.add(referV);
		MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page, "金额(AMOUNT):");
		printData.add(amountT);
		MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.ZOME2X2, (byte) page, "RMB "
						+ CommUtil.recoverAmount(recvTradeData
								.getAmount()));
		printData.add(amountV);
		MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "持卡人签名(CARDHOLDER SIGNATURE)");
		printData.add(signT);
		// 无电子签名时留空白行供手签
		if (getSignJbgImage().length == 0) {
			MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(
					MPosAIPPrintLine.AlignPosition.LEFT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
					"                ");
			printData.add(blank);
			printData.add(blank);
		} else {
			MPosAIPPrintElecSignCache signV = new MPosAIPPrintElecSignCache(
					MPosAIPPrintLine.AlignPosition.MID, (byte) page, getSignJbgImage());
			printData.add(signV);
		}
		// Right-aligned uppercase transCode, printed just before the confirmation text.
		MPosAIPPrintTextLine tranCodeV = new MPosAIPPrintTextLine(
				MPosAIPPrintLine.AlignPosition.RIGHT, MPosAIPPrintLine.Font.NORMAL, (byte) page,
				transCode.toUpperCase());
		printData.add(tranCodeV);

		MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "本人确认以上交易，同意将其记入本卡账户");
		printData.add(sureV);
		MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page,
				"I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
		printData.add(sureEngV);
		MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(MPosAIPPrintLine.AlignPosition.MID,
				MPosAIPPrintLine.Font.NORMAL, (byte) page, "GOODS SERVICES");
		printData.add(sureEngV1);
	}

}
