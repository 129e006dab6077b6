// Stand-in for the Landi mPOS reader SDK (com.landicorp.mpos.allinpay.reader): the callbacks and
// enums the card library uses, written from its callers.
package com.landicorp.mpos.allinpay.reader;

import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVContinueTradeResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPSelectApplicationResult;

public final class AIPReaderListeners {

    private AIPReaderListeners() {
    }

    public enum CardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    public enum WaitCardType {
        MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD, MAGNETIC_IC_CARD_RFCARD
    }

    public enum QpbocStartTradeResult {
        OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, OFFLINE_FLOW_FULL, QPBOC_TRADE_FAILED
    }

    public interface ErrorListener {
        void onError(int errCode, String errDesc);
    }

    public interface OpenDeviceListener {
        void openSucc();

        void openFail();
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface GetDeviceInfoListener extends ErrorListener {
        void onGetDeviceInfoSucc(MPosAIPDeviceInfo info);
    }

    public interface GetDateTimeListener extends ErrorListener {
        void onGetDateTimeSucc(String dateTime);
    }

    public interface WaitingCardListener extends ErrorListener {
        void onWaitingCardSucc(CardType type);
    }

    public interface QpbocStartListener extends ErrorListener {
        void onQpbocStartSucc(QpbocStartTradeResult result);
    }

    public interface ConfigDolListener extends ErrorListener {
        void onConfigDolSucc();
    }

    public interface StartEmvTradeListener extends ErrorListener {
        void onStartEmvTradeSucc(MPosAIPSelectApplicationResult result);
    }

    public interface EMVProcessListener extends ErrorListener {
        void onEMVProcessSucc(MPosAIPEMVProcessResult result);
    }

    public interface EMVContinueTradeListener extends ErrorListener {
        void onEMVContinueTradeSucc(MPosAIPEMVContinueTradeResult result);
    }

    public interface EMVCompleteListener extends ErrorListener {
        void onEMVCompleteSucc(MPosAIPEMVCompleteResult result);
    }

    public interface EMVStopListener extends ErrorListener {
        void onEMVStopSucc();
    }

    public interface GetPANListener extends ErrorListener {
        void onGetPANSucc(String pan);
    }

    public interface GetTrackDataCipherListener extends ErrorListener {
        void onGetTrackDataCipherSucc(String track1, String track2, String track3);
    }

    public interface InputPinListener extends ErrorListener {
        void onInputPinSucc(byte[] pinblock);
    }

    /** The data is the hex text of the JBIG signature image; empty when nothing was signed. */
    public interface GetSignatureDataListener extends ErrorListener {
        void onGetSignatureData(String data);
    }

    public interface CalcMacListener extends ErrorListener {
        void onCalcMacSucc(byte[] mac);
    }

    public interface PrintListener extends ErrorListener {
        void onPrintSucc();
    }

    public interface GetOfflineFlowNumListener extends ErrorListener {
        void onGetOfflineFlowNumSucc(int count);
    }

    public interface ReadAOfflineFlowListener extends ErrorListener {
        void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult result);
    }

    public interface DeleteAOfflineFlowListener extends ErrorListener {
        void onDeleteAOfflineFlowSucc();
    }

    public interface UpdateFirmwareListener extends ErrorListener {
        void onDownloadComplete();

        void onDownloadProgress(int currentFrame, int totalFrames);
    }
}
