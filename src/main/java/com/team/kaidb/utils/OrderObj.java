/*
 * Generates order numbers as a prefix, then the local time formatted as yyyyMMddHHmmss (14
 * digits), then random decimal digits. Each method sizes its random tail so that every result is
 * exactly 32 characters long. Each result is also printed to standard output before it is
 * returned.
 */
package com.team.kaidb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单号生成类
 *
 */
public class OrderObj {

    	/**
	 * 组件订单生成 VIP开头的
	 */
	public static String calculateOrderNoVIP() {
        StringBuilder sbRandom = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // 15 random digits: 3 (VIP) + 14 + 15 = 32 characters.
        for(int i=0;i<15;i++){
        	sbRandom.append(newRandom());
        }
        // The result looks like "VIP", then 14 timestamp digits, then 15 random digits.
        String resValue = "VIP" + sdf.format(date) + sbRandom.toString();
        System.out.println("resValue:"+resValue);
        return resValue;
    }
	
	/**
	 * 组件订单生成 WX开头的
	 */
	public static String calculateOrderNoWX1() {
        StringBuilder sbRandom = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // 16 random digits: 2 (WX) + 14 + 16 = 32 characters.
        for(int i=0;i<16;i++){
        	sbRandom.append(newRandom());
        }
        String resValue = "WX" + sdf.format(date) + sbRandom.toString();
        System.out.println("resValue:"+resValue);
        return resValue;
    }
	
	/**
	 * 组件订单生成 WXVIP开头的
	 */
	public static String calculateOrderNoWX2() {
        StringBuilder sbRandom = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // 13 random digits: 5 (WXVIP) + 14 + 13 = 32 characters.
        for(int i=0;i<13;i++){
        	sbRandom.append(newRandom());
        }
        String resValue = "WXVIP" + sdf.format(date) + sbRandom.toString();
        System.out.println("resValue:"+resValue);
        return resValue;
    }
	
		
	private static int newRandom(){
		// Math.random() lies in [0,1), so multiplying by 10 and truncating gives a digit from 0 to
		// 9; for example, 0.73 becomes 7.3, which becomes 7.
		return (int)(Math.random()*10);
		
	}
}
