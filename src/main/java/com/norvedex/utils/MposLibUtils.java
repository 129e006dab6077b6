package com.norvedex.utils;

import com.landicorp.mpos.allinpay.reader.model.MPosCalculateMacParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.allinpay.reader.model.MPosTrackParameter;

/**
 * 构造读卡器指令参数
 */
public class MposLibUtils {

    /**
     * @param keyIndex 密钥索引
     * @param algorithm MAC算法
     * @param data 8字节待计算数据
     */
    public static MPosCalculateMacParameter createCalculateMacParam(byte keyIndex, byte algorithm, byte[] data) {
        return new MPosCalculateMacParameter(keyIndex, algorithm, data);
    }

    /**
     * @param forceOnline 是否强制联机
     * @param tradeType EMV交易类型
     * @param amount 12位金额
     * @param otherAmount 12位其他金额
     * @param date yyMMdd
     * @param time HHmmss
     */
    public static MPosEMVStartParameter createMPosEMVStartParameter(boolean forceOnline, byte tradeType,
            String amount, String otherAmount, String date, String time) {
        return new MPosEMVStartParameter(forceOnline, tradeType, amount, otherAmount, date, time);
    }

    public static MPosTrackParameter createMPosTrackParameter(byte keyIndex, byte algorithm) {
        return new MPosTrackParameter(keyIndex, algorithm);
    }

    /**
     * @param keyIndex 密钥索引
     * @param mode 输入方式
     * @param timeout 超时秒数
     * @param amount 金额BCD
     * @param pan 卡号
     */
    public static MPosInputPinDataIn createMPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount,
            String pan) {
        return new MPosInputPinDataIn(keyIndex, mode, timeout, amount, pan);
    }
}
