// Stand-in for the Landi mPOS reader SDK: the reader commands the card library sends. Every
// command answers through its listener, on the reader's own thread.
package com.landicorp.mpos.allinpay.reader;

import android.content.Context;

import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPCardHolderValidResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDOLType;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPGetPANParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPBOCOnlineData;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQPBOCStartTradeParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosCalculateMacParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.allinpay.reader.model.MPosTrackParameter;

import java.util.List;

public interface AIPReaderInterface {

    void openDevice(Context context, AIPDeviceInfo deviceInfo, AIPReaderListeners.OpenDeviceListener l);

    void closeDevice(AIPReaderListeners.CloseDeviceListener l);

    boolean isConnected();

    void getDeviceInfo(AIPReaderListeners.GetDeviceInfoListener l);

    void getDateTime(AIPReaderListeners.GetDateTimeListener l);

    void waitingCard(AIPReaderListeners.WaitCardType type, String amount, int timeout,
            AIPReaderListeners.WaitingCardListener l);

    void qpbocStartTrade(MPosAIPQPBOCStartTradeParameter parameter, AIPReaderListeners.QpbocStartListener l);

    void configDOL(MPosAIPDOLType type, List<String> tags, AIPReaderListeners.ConfigDolListener l);

    void startEMVTrade(MPosEMVStartParameter parameter, AIPReaderListeners.StartEmvTradeListener l);

    void EMVProcess(MPosAIPEMVProcessParameter parameter, AIPReaderListeners.EMVProcessListener l);

    void EMVContinueTrade(MPosAIPCardHolderValidResult validResult, AIPReaderListeners.EMVContinueTradeListener l);

    void EMVComplete(MPosAIPPBOCOnlineData onlineData, AIPReaderListeners.EMVCompleteListener l);

    void EMVStop(AIPReaderListeners.EMVStopListener l);

    void getPANPlain(MPosAIPGetPANParameter parameter, AIPReaderListeners.GetPANListener l);

    void getTrackDataCipher(MPosTrackParameter parameter, AIPReaderListeners.GetTrackDataCipherListener l);

    void inputPin(MPosInputPinDataIn pinDataIn, AIPReaderListeners.InputPinListener l);

    void getSignatureData(int timeout, String signCode, AIPReaderListeners.GetSignatureDataListener l);

    void calculateMac(MPosCalculateMacParameter parameter, AIPReaderListeners.CalcMacListener l);

    void print(int pageCount, List<MPosAIPPrintLine> lines, int timeout, AIPReaderListeners.PrintListener l);

    void getOfflineFlowNum(AIPReaderListeners.GetOfflineFlowNumListener l);

    void readAOfflineFlow(int index, AIPReaderListeners.ReadAOfflineFlowListener l);

    void deleteAOfflineFlow(int index, AIPReaderListeners.DeleteAOfflineFlowListener l);

    void updateFirmware(String filePath, AIPReaderListeners.UpdateFirmwareListener l);
}
