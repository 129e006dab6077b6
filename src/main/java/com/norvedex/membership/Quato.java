/*
 * Keeps a process-wide table of code strings to value strings, filled by analysis from one
 * delimited text. The map is static and never cleared here, so each call adds or overwrites
 * entries and values from earlier calls remain.
 */
package com.norvedex.membership;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class Quato {
	private static final String TAG ="Quato";
	public static HashMap<String, String> quatoMap = new HashMap<String, String>();
	
	//传统交易
	public static final String TRADITION_BC = "0000000001";
	//信用卡消费
	public static final String CREDIT_CARD_PAY_BC = "0000000005";
	//话费充值
	public static final String TELEPHONE_RECHARGE_BC = "0000000006";
	//话费充值（新）
	public static final String TELEPHONE_RECHARGE_NEW_BC = "0000000011";
	//超级转账
	public static final String SUPER_TRANSFER_BC = "0000000008";
	//助农提现
	public static final String HELPFARMERSGETCASH_BC = "0000000013";
	//银行卡转账
	public static final String CARDCARDTRANSFER = "6100000008";
	public static final String CMB_TRANSFER_BC = "6100000009";
	public static final String NEIMENGTAXI_BC = "1500000012";
	public static final String RCB_TRANSFER_BC = "1500000009";
	public static final String JIANLITONG = "4100000009";
	// 统一下单
	public static final String COMMONORDER_BV = "0000000004";
	public static final String ANHUIHOSIPTAL_ORDER="3400000011";
	//卷烟消费
		public static final String TOBACCO_CONSUME_BC = "1300000008";
		//出租车
		public static final String TAXI_PAY_BC = "5000000012";
	/**
	 * Example: " 0000000005_100 | 0000000006 " loses its spaces, then gives 0000000005→100 and
	 * 0000000006→0.
	 */
	public static void analysis(String quato) {
		int len = 0;
		// Stored before parsing, so TRADITION_BC has "0" even when the text omits it, while an
		// entry for it in the text overrides this.
		quatoMap.put(TRADITION_BC, "0");
		try {
			quato = quato.replaceAll(" ", "");
			String[] array = quato.split("\\||\u4e28");
			len = array .length;
			for(int i = 0; i < len; i++) {
				// Code and value are split on '_' or the full-width underscore; any fields after
				// the second are ignored.
				String[] arraySub = array[i].split("_|\uff3f");
				// A piece with no separator maps its code to "0"; an empty piece, as between "||",
				// stores an empty-string key.
				if(arraySub.length < 2) {
					quatoMap.put(arraySub[0], "0");
					System.out.println(arraySub[0] + ":0");
				} else {
					quatoMap.put(arraySub[0], arraySub[1]);
					System.out.println(arraySub[0] + ":" +arraySub[1]);
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "解析quato出错： " + e.toString());
		}
	}
}
