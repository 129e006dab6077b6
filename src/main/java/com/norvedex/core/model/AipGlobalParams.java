/*
 * Process-wide configuration and terminal state kept in static fields. These are server endpoints
 * built from system properties with defaults, trade type codes with their display names, ports and
 * timeouts, and mutable counters such as the trace and batch numbers. The Parcelable methods write
 * and read those static fields, not instance fields, so unmarshalling a parcel overwrites the
 * globals for the whole process. The private singleton holds no state of its own and only serves
 * as the parcelable object.
 */
package com.norvedex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvedex.core.service.TCUploadService;
import com.norvedex.trade.BaseTrade;

import java.util.HashMap;
import java.util.Map;

public class AipGlobalParams implements Parcelable {
	public static final String appVersionName = "vAM01.0001.25";
	// 会员服务器地址,可由系统属性norvedex.smartUrl设置
	public static final String SMART_SERVER = System.getProperty("norvedex.smartUrl", "http://203.0.113.24:8880");
	/**
	 * These URLs are concatenated once, when the class is initialised, so setting the
	 * norvedex.smartUrl property after that point does not change them.
	 */
	public static final String CONFIG_PASSWORD_URL = SMART_SERVER + "/smart/smartCgPwd.service";
	public static final String LATTRACE_URL = SMART_SERVER + "/smart/lastQuery.service";
	public static final String LOGIN_URL = SMART_SERVER + "/smart/smartLogin.service";
	public static final String POSITION_URL = SMART_SERVER + "/smart/smartPosition.service";
	public static final String QUERY_URL = SMART_SERVER + "/smart/smartQuery.service";
	public static final String VERIFY_MANAGER_URL = SMART_SERVER + "/smart/smartVerifyManger.service";
	public static final String MERCHANTINFO_URL = SMART_SERVER + "/smart/smartGetRiskMStat.service";
	// 留言服务器地址,可由系统属性norvedex.ideaUrl设置
	public static final String SENDIDEAURL = System.getProperty("norvedex.ideaUrl", "http://203.0.113.20:28080/ifuServer/adviceController/advice");
	/**
	 * Each SMART_ constant repeats the service path of one of the URLs above, without the host
	 * part.
	 */
	public static final String SMART_LASTTRACE = "/smart/lastQuery.service";
	public static final String SMART_LOGIN = "/smart/smartLogin.service";
	public static final String SMART_POSITION = "/smart/smartPosition.service";
	public static final String SMART_QUERY = "/smart/smartQuery.service";
	public static final String SMART_VERIFY_MANGER = "/smart/smartVerifyManger.service";
	public static final String SMART_MERCHANT = "/smart/smartGetRiskMStat.service";
	public static final String SMART_CG_PWD = "/smart/smartCgPwd.service";

	/**
	 * Created eagerly; setInstance can replace it, for example with an object produced by CREATOR.
	 */
	private static AipGlobalParams instance = new AipGlobalParams();


	/**
	 * Static and mutable, shared by every component in the process; null until some caller assigns
	 * it, as are callInParameter and callOutParameter.
	 */
	public static BaseTrade mCurrentTrade;

	public static final String TRADITION_BUSINESS_CODE = "0000000001";// 收银台支付业务代码

	public static CallInParameter callInParameter;
	public static CallOutParameter callOutParameter;
	public static final String DEBUGTAG = "AipGlobalParams";

	/**
	 * Holds the same host and port as the SMART_SERVER default, but is a literal, so it does not
	 * follow the norvedex.smartUrl property.
	 */
	public static final String MEMBERSHIPIP = "203.0.113.24";
	public static final String MEMBERSHIPPORT = "8880";
	public static final String NOCIETYPE = "2502";
	public static final String CHECKTYPE = "2101";
	public static final String PASSWORD = "PASSWORD_PLACEHOLDER";

	// socket连接超时时间
	public static final int SOCKETTIMEOUT = 60;

	public static final int BLUETIMEOUT = 60;

	// 交易通用功能
	public static final int TERMLOGIN = 900;
	public static final int CONSUME = 901;
	public static final int VOID = 902;
	public static final int REVOKE = 903;
	public static final int AUTOVOID = 904;
	public static final int BALANCE = 905;
	public static final int EMV_UPDATE = 906;
	public static final int EMV_TCUPLOAD = 907;
	public static final int TRANSFER_CMB = 909;
	public static final int EMV_OFFLINE_UPLOAD = 920;

	public static final int TOBACCO_CONSUME = 910;

	public static final int CREDIT_CARD_PAY = 911;
	public static final int CREDIT_CARD_PAY_SEARCH = 912;
	public static final int TRANSFER_RCB = 913;
	public static final int TRANSFER_SUPER = 914;
	public static final int TRANSFER_SUPER_SEARCH = 915;
	public static final int TRANSFER_SUPER_PUBLIC = 923;
	/**
	 * TRADEPORT and KMSPORT are port numbers rather than trade codes, even though they are
	 * declared among the codes.
	 */
	public static final int TRADEPORT = 29100;
	public static final int KMSPORT = 29110;
	// 交易服务器地址,可由系统属性norvedex.tradeIp设置
	public static final String TRADEIP = System.getProperty("norvedex.tradeIp", "203.0.113.24");
	public static final int TELEPHONE_RECHARGE = 916;
	public static final int TELEPHONE_RECHARGE_SEARCH = 917;
	public static final int TELEPHONE_SEARCH = 924;

	public static final int TELEPHONE_RECHARGE_NEW = 918;
	public static final int TELEPHONE_RECHARGE_NEW_SEARCH = 919;

	public static final int HOSPITAL = 926;

	public static final int HOSPITAL_CONSUME = 927;

	public static final int TAXI_PAY = 929;

	public static final int HELPFARMERSGETCASH = 930;

	public static final int TUOJI = 931;

	public static final int SEARCHCARD = 932;

	public static final int CARDCARDTRACE = 933;

	public static final int NEIMENG_TAXI_PAY = 934;

	// 重打印
	public static final int TRACEPRINT = 935;

	public static final int REPRINGT = 936;

	/**
	 * POSSN, TRACE, BATCHNO, TERMLOGINFLAG and hardware are mutable terminal state that travels
	 * through the parcel methods below; TRACE and BATCHNO start at 1.
	 */
	public static String POSSN = "";
	public static int TRACE = 1;
	public static int BATCHNO = 1;
	public static int TERMLOGINFLAG = 0;
	public static String hardware = "1.0";

	public static String cert;
	// cert 的密码,由调用方与 cert 一并设置
	public static String certPassword;
	/**
	 * Starts as true, and is independent of the per-request login flag in Request.
	 */
	public static boolean isLogin = true;

	/**
	 * These flags start as false and are plain static booleans that any component may set.
	 */
	public static boolean isTcUploading = false;
	public static boolean isTradeProcess = false;

	public static boolean isSendOrderInfo = false;

	public static TCUploadService tcUploadService = null;

	public static String MONEYTYPE = "156";// 货币代码

	public static final String XMLURL = "https://cdn.example/updateconfig.xml";// 升级配置文件

	public static String delVersionName = "";

	public static boolean selectFlag = true;

	public static boolean isWebCall = false;
	
	public static String file_path = "";

	public static boolean isOther = true;
	
	/**
	 * Maps trade codes to display names. Codes that are not put here return null from get:
	 * EMV_UPDATE, EMV_TCUPLOAD, TOBACCO_CONSUME, TELEPHONE_SEARCH, TUOJI, SEARCHCARD, TRACEPRINT
	 * and REPRINGT.
	 */
	public static final Map<Integer, String> tradeTypeMap = new HashMap<Integer, String>();
	
	static {
		tradeTypeMap.put(TERMLOGIN, "签到");
		tradeTypeMap.put(CONSUME, "消费");
		tradeTypeMap.put(VOID, "消费撤销");
		tradeTypeMap.put(REVOKE, "退货");
		tradeTypeMap.put(AUTOVOID, "冲正");
		tradeTypeMap.put(BALANCE, "查询余额");
		tradeTypeMap.put(TRANSFER_CMB, "招行理财转账");
		tradeTypeMap.put(CREDIT_CARD_PAY, "信用卡还款");
		tradeTypeMap.put(CREDIT_CARD_PAY_SEARCH, "信用卡还款查询");
		tradeTypeMap.put(TRANSFER_RCB, "内蒙古理财转账");
		tradeTypeMap.put(TRANSFER_SUPER, "超级转账");
		tradeTypeMap.put(TRANSFER_SUPER_PUBLIC, "超级转账(对公)");
		tradeTypeMap.put(TRANSFER_SUPER_SEARCH, "超级转账查询");
		tradeTypeMap.put(TELEPHONE_RECHARGE, "手机充值");
		tradeTypeMap.put(TELEPHONE_RECHARGE_SEARCH, "手机充值查询");
		tradeTypeMap.put(EMV_OFFLINE_UPLOAD, "非接交易");
		tradeTypeMap.put(TELEPHONE_RECHARGE_NEW, "新兴手机充值");
		tradeTypeMap.put(TELEPHONE_RECHARGE_NEW_SEARCH, "新兴手机充值查询");
		tradeTypeMap.put(HOSPITAL, "金域检验");
		tradeTypeMap.put(HOSPITAL_CONSUME, "订单消费");
		tradeTypeMap.put(TAXI_PAY, "TAXI消费");
		tradeTypeMap.put(HELPFARMERSGETCASH, "助农取款");
		tradeTypeMap.put(CARDCARDTRACE, "易转账");
		tradeTypeMap.put(NEIMENG_TAXI_PAY, "渤海银行出租车");
	}

	public static AipGlobalParams getInstance() {
		return instance;
	}

	public static void setInstance(AipGlobalParams instance) {
		AipGlobalParams.instance = instance;
	}

	private AipGlobalParams() {
	}

	@Override
	public int describeContents() {

		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor exactly: a string, three ints, two
		// strings, then a parcelable. certPassword and the other statics are not written, so the
		// receiving side keeps its own values for them.
		dest.writeString(POSSN);
		dest.writeInt(TRACE);
		dest.writeInt(BATCHNO);
		dest.writeInt(TERMLOGINFLAG);
		dest.writeString(hardware);
		dest.writeString(cert);
		dest.writeParcelable(callInParameter, flags);
	}

	public static final Creator<AipGlobalParams> CREATOR = new Creator<AipGlobalParams>() {

		@Override
		public AipGlobalParams createFromParcel(Parcel source) {
			return new AipGlobalParams(source);
		}

		@Override
		public AipGlobalParams[] newArray(int size) {
			return new AipGlobalParams[size];
		}
	};

	/**
	 * Assigns to static fields, so reading a parcel replaces the process-wide values. For example,
	 * a parcel written while TRACE was 5 sets TRACE to 5 here, and the returned object itself
	 * carries nothing.
	 */
	private AipGlobalParams(Parcel in) {
		POSSN = in.readString();
		TRACE = in.readInt();
		BATCHNO = in.readInt();
		TERMLOGINFLAG = in.readInt();
		hardware = in.readString();
		cert = in.readString();
		// Uses the class loader of CallInParameter to rebuild the nested parcelable.
		callInParameter = in.readParcelable(CallInParameter.class
				.getClassLoader());

	}

}
