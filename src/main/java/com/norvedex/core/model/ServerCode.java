/*
 * Turns server reply codes into display text. The constructor fills one map per instance with
 * two-character codes, a few other keys and the UNKNOWN_CODE entry. getCodeDesc then looks a code
 * up and, when it is absent, falls back to the code followed by UNKNOWN_CODE_DESC. Most
 * descriptions begin with their own code, so callers get the code and its message in one string,
 * but TB, TC and TD do not.
 */
package com.norvedex.core.model;

import java.util.HashMap;

public class ServerCode {
	
	/**
	 * Also used as a map key, so looking up UNKNOWN_CODE itself returns UNKNOWN_CODE_DESC alone.
	 */
	protected static final String UNKNOWN_CODE = "未知";
	protected static final String UNKNOWN_CODE_DESC = "未知错误码";
	/**
	 * Protected, so a subclass can add or replace entries after super() runs. A later put with an
	 * existing key overwrites the earlier text.
	 */
	protected HashMap<String, String> serverCodeDesc = null;
	
	public ServerCode() {
		serverCodeDesc = new HashMap<String, String>();
		
		serverCodeDesc.put("00", "00交易成功");
		serverCodeDesc.put("01", "01交易失败, 请联系发卡行");
		serverCodeDesc.put("02", "02交易失败, 请联系发卡行");
		serverCodeDesc.put("03", "03商户未登记");
		serverCodeDesc.put("04", "04没收卡, 请联系收单行");
		serverCodeDesc.put("05", "05交易失败, 请联系发卡行");
		serverCodeDesc.put("06", "06交易失败, 请联系发卡行");
		serverCodeDesc.put("07", "07没收卡, 请联系收单行");
		serverCodeDesc.put("09", "09交易失败, 请重试");
		serverCodeDesc.put("12", "12交易失败, 请重试");
		serverCodeDesc.put("13", "13交易金额超限, 请重试");
		serverCodeDesc.put("14", "14无效卡号, 请联系发卡行");
		serverCodeDesc.put("15", "15此卡不能受理");
		serverCodeDesc.put("19", "19交易失败, 请联系发卡行");
		serverCodeDesc.put("20", "20交易失败, 请联系发卡行");
		serverCodeDesc.put("21", "21交易失败, 请联系发卡行");
		serverCodeDesc.put("22", "22操作有误, 请重试");
		serverCodeDesc.put("23", "23交易失败, 请联系发卡行");
		serverCodeDesc.put("25", "25交易失败, 请联系发卡行");
		serverCodeDesc.put("30", "30交易失败, 请重试");
		serverCodeDesc.put("31", "31此卡不能受理");
		serverCodeDesc.put("33", "33过期卡, 请联系发卡行");
		serverCodeDesc.put("34", "34没收卡, 请联系收单行");
		serverCodeDesc.put("35", "35没收卡, 请联系收单行");
		serverCodeDesc.put("36", "36此卡有误, 请换卡重试");
		serverCodeDesc.put("37", "37没收卡, 请联系收单行");
		serverCodeDesc.put("38", "38密码错误次数超限");
		serverCodeDesc.put("39", "39交易失败, 请联系发卡行");
		serverCodeDesc.put("40", "40交易失败, 请联系发卡行");
		serverCodeDesc.put("41", "41没收卡, 请联系收单行");
		serverCodeDesc.put("42", "42交易失败, 请联系发卡方");
		serverCodeDesc.put("43", "43没收卡, 请联系收单行");
		serverCodeDesc.put("44", "44交易失败, 请联系发卡行");
		serverCodeDesc.put("45", "45请使用芯片卡");
		serverCodeDesc.put("51", "51余额不足, 请查询");
		serverCodeDesc.put("52", "52交易失败, 请联系发卡行");
		serverCodeDesc.put("53", "53交易失败, 请联系发卡行");
		serverCodeDesc.put("54", "54过期卡, 请联系发卡行");
		serverCodeDesc.put("55", "55密码错, 请重试");
		serverCodeDesc.put("56", "56交易失败, 请联系发卡行");
		serverCodeDesc.put("57", "57交易失败, 请联系发卡行");
		serverCodeDesc.put("58", "58终端无效, 请联系收单行或银联");
		serverCodeDesc.put("59", "59交易失败, 请联系发卡行");
		serverCodeDesc.put("60", "60交易失败, 请联系发卡行");
		serverCodeDesc.put("61", "61金额太大");
		serverCodeDesc.put("62", "62交易失败, 请联系发卡行");
		serverCodeDesc.put("63", "63交易失败, 请联系发卡行");
		serverCodeDesc.put("64", "64交易失败, 请联系发卡行");
		serverCodeDesc.put("65", "65超出取款次数限制");
		serverCodeDesc.put("66", "66交易失败, 请联系收单行或银联");
		serverCodeDesc.put("67", "67没收卡");
		serverCodeDesc.put("68", "68交易超时, 请重试");
		serverCodeDesc.put("75", "75密码错误次数超限");
		serverCodeDesc.put("77", "77请向网络中心签到");
		serverCodeDesc.put("79", "79 POS终端重传脱机数据");
		serverCodeDesc.put("90", "90交易失败, 请稍后重试");
		serverCodeDesc.put("91", "91交易失败, 请稍后重试");
		serverCodeDesc.put("92", "92交易失败, 请稍后重试");
		serverCodeDesc.put("93", "93交易失败, 请联系发卡行");
		serverCodeDesc.put("94", "94交易失败, 请重新签到");
		serverCodeDesc.put("95", "95交易失败, 请稍后重试");
		serverCodeDesc.put("96", "96交易失败, 请稍后重试");
		serverCodeDesc.put("97", "97终端未登记, 请联系收单行或银联");
		serverCodeDesc.put("98", "98交易超时, 请重试");
		serverCodeDesc.put("99", "99校验错, 请重新签到");
		serverCodeDesc.put("A0", "A0校验错, 请重新签到");
		serverCodeDesc.put("SG", "SG用户无效,请重新登录");
		serverCodeDesc.put("ED", "ED终端重复");
		serverCodeDesc.put("TB", "单笔交易金额超限");
		serverCodeDesc.put("TC", "累计交易金额超限");
		serverCodeDesc.put("TD", "累计交易笔数超限");
		
		// This key is text rather than a code and maps to itself, so a caller that passes that
		// text gets it back unchanged.
		serverCodeDesc.put("卡片拒绝", "卡片拒绝");
		serverCodeDesc.put("RA", "RA非法调用");
		serverCodeDesc.put("RB", "RB商户对公账户未登记");
		serverCodeDesc.put("RD", "RD新兴话费充值失败");
		
		// Added last, after all the server codes. The keys above are all distinct, so no entry is
		// overwritten.
		serverCodeDesc.put(UNKNOWN_CODE, UNKNOWN_CODE_DESC);
	}
	
	/**
	 * The lookup is exact and case-sensitive: "A0" matches but "a0" or " 00" do not. A missing
	 * code such as "08" returns "08" followed by UNKNOWN_CODE_DESC. A null code, which HashMap
	 * accepts as a key, returns "null" followed by it through string concatenation.
	 */
	public String getCodeDesc(String errorCode) {
		return serverCodeDesc.containsKey(errorCode) ? serverCodeDesc.get(errorCode):errorCode+UNKNOWN_CODE_DESC;
	}
	
}
