// Stand-in for the Landi mPOS card reader (com.landicorp.mpos.allinpay.reader.AIPReader and the reader
// behind AIPReaderInterface). No device is rebuilt: it presents the card that the settings below
// describe, answers the EMV steps with real TLV built from that card, gives an ISO-0 PIN block, computes
// the MAC with the key it shares with the acquirer host, keeps contactless offline records and writes
// what it prints to a file. Every answer comes on the reader's own thread.
//
// Settings (JVM system properties, read at each command):
//   reader.card      magnetic | ic | rf | none          (default magnetic)
//   reader.pan, reader.expiry (YYMM), reader.holder, reader.track2 (default PAN=expiry + service code),
//   reader.pin       the PIN the cardholder types        (default 123456)
//   reader.qpboc     the contactless outcome: OFFLINE_APPROVE, TURN_ONLINE, OFFLINE_REFUSE,
//                    OFFLINE_FLOW_FULL, QPBOC_TRADE_FAILED (default OFFLINE_APPROVE)
//   reader.printer, reader.rf, reader.signPad           capabilities (default true, true, false)
//   reader.paperOut  true: printing fails with "out of paper" (0x8E31)
//   reader.signature file holding the JBIG signature the pad returns (default: nothing signed)
//   reader.printOut  file the printed receipt is written to (default: standard output)
//   norvedex.macKey  hex 3DES MAC key shared with the acquirer host
package com.landicorp.mpos.allinpay.reader;

import android.content.Context;
import android.util.Log;

import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPCardHolderValidResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDOLType;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVContinueTradeResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPGetPANParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPBOCOnlineData;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQPBOCStartTradeParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPSelectApplicationResult;
import com.landicorp.mpos.allinpay.reader.model.MPosCalculateMacParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.allinpay.reader.model.MPosTrackParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AIPReader implements AIPReaderInterface {

    private static final String DEFAULT_MAC_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String TAG = "AIPReader";
    private static final int ERR_NO_CARD = 0x8E11;
    private static final int ERR_NO_PRINTER = 0x8E13;
    private static final int ERR_NO_RECORD = 0x8E21;
    private static final int ERR_NO_PAPER = 0x8E31;
    private static final int ERR_FILE = 0x8E51;
    private static final AIPReader INSTANCE = new AIPReader();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private final List<MPosAIPQpbocReadFlowResult> offlineFlows = new ArrayList<MPosAIPQpbocReadFlowResult>();
    private final SecureRandom random = new SecureRandom();
    private List<String> onlineDol = new ArrayList<String>();
    private List<String> responseDol = new ArrayList<String>();
    private boolean connected;
    private int atc;
    private MPosEMVStartParameter emvTrade;
    private byte[] unpredictable;

    public static AIPReader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    private static String setting(String name, String def) {
        return System.getProperty("reader." + name, def);
    }

    private static String pan() {
        return setting("pan", "6222020200112233445");
    }

    private static String expiry() {
        return setting("expiry", "3012");
    }

    private static String track2() {
        return setting("track2", pan() + "=" + expiry() + "1010000000000");
    }

    private void run(final Runnable command) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "reader command failed", e);
                }
            }
        });
    }

    @Override
    public void openDevice(Context context, final AIPDeviceInfo deviceInfo, final AIPReaderListeners.OpenDeviceListener l) {
        run(new Runnable() {
            public void run() {
                connected = deviceInfo != null;
                if (connected) {
                    l.openSucc();
                } else {
                    l.openFail();
                }
            }
        });
    }

    @Override
    public void closeDevice(final AIPReaderListeners.CloseDeviceListener l) {
        run(new Runnable() {
            public void run() {
                connected = false;
                l.closeSucc();
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void getDeviceInfo(final AIPReaderListeners.GetDeviceInfoListener l) {
        run(new Runnable() {
            public void run() {
                // Serial numbers, product type and software version are fixed here, the same on
                // every call, whereas a real reader reports those of the device itself.
                MPosAIPDeviceInfo info = new MPosAIPDeviceInfo();
                info.setDeviceSN("M35A1000000001");
                info.setHardwareSN("3F00000000000001");
                info.setProductType("M35");
                info.setDeviceSoftVer("1.0.0");
                info.getCapability().setSupportPrint(Boolean.parseBoolean(setting("printer", "true")));
                info.getCapability().setSupportRFCard(Boolean.parseBoolean(setting("rf", "true")));
                info.getCapability().setSupportElecSign(Boolean.parseBoolean(setting("signPad", "false")));
                l.onGetDeviceInfoSucc(info);
            }
        });
    }

    @Override
    public void getDateTime(final AIPReaderListeners.GetDateTimeListener l) {
        run(new Runnable() {
            public void run() {
                // The time is read from this machine's clock, not from a clock in a reader.
                l.onGetDateTimeSucc(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            }
        });
    }

    @Override
    public void waitingCard(final AIPReaderListeners.WaitCardType type, String amount, int timeout,
            final AIPReaderListeners.WaitingCardListener l) {
        run(new Runnable() {
            public void run() {
                // The amount and timeout are ignored and the answer comes at once. A card the
                // requested type does not accept, or reader.card none, gives ERR_NO_CARD
                // immediately, whereas a real reader waits up to the timeout for a card.
                String card = setting("card", "magnetic");
                if ("magnetic".equals(card) && type != AIPReaderListeners.WaitCardType.IC_CARD) {
                    l.onWaitingCardSucc(AIPReaderListeners.CardType.MAGNETIC_CARD);
                } else if ("ic".equals(card) && type != AIPReaderListeners.WaitCardType.MAGNETIC_CARD) {
                    l.onWaitingCardSucc(AIPReaderListeners.CardType.IC_CARD);
                } else if ("rf".equals(card) && type == AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD) {
                    l.onWaitingCardSucc(AIPReaderListeners.CardType.RF_CARD);
                } else {
                    l.onError(ERR_NO_CARD, "等待卡片超时");
                }
            }
        });
    }

    @Override
    public void qpbocStartTrade(final MPosAIPQPBOCStartTradeParameter parameter, final AIPReaderListeners.QpbocStartListener l) {
        run(new Runnable() {
            public void run() {
                AIPReaderListeners.QpbocStartTradeResult result = AIPReaderListeners.QpbocStartTradeResult
                        .valueOf(setting("qpboc", "OFFLINE_APPROVE"));
                if (result == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_APPROVE) {
                    emvTrade = new MPosEMVStartParameter(false, (byte) 0, parameter.getTradeAmount(), "000000000000",
                            parameter.getDate(), parameter.getTime());
                    newCryptogramInput();
                    List<String> tags = Arrays.asList("9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C",
                            "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "84", "5F34", "5A");
                    Hashtable<String, BERTLV> data = cardData("40");
                    synchronized (offlineFlows) {
                        offlineFlows.add(new MPosAIPQpbocReadFlowResult(tlv(data, tags), "001", pan(),
                                parameter.getTradeAmount(), parameter.getDate(), parameter.getTime()));
                    }
                }
                l.onQpbocStartSucc(result);
            }
        });
    }

    @Override
    public void configDOL(final MPosAIPDOLType type, final List<String> tags, final AIPReaderListeners.ConfigDolListener l) {
        run(new Runnable() {
            public void run() {
                if (type == MPosAIPDOLType.ONLINE_DOL) {
                    onlineDol = new ArrayList<String>(tags);
                } else {
                    responseDol = new ArrayList<String>(tags);
                }
                l.onConfigDolSucc();
            }
        });
    }

    @Override
    public void startEMVTrade(final MPosEMVStartParameter parameter, final AIPReaderListeners.StartEmvTradeListener l) {
        run(new Runnable() {
            public void run() {
                emvTrade = parameter;
                l.onStartEmvTradeSucc(new MPosAIPSelectApplicationResult(
                        MPosAIPSelectApplicationResult.SelectApplication.SELECT_COMPLETE));
            }
        });
    }

    @Override
    public void EMVProcess(MPosAIPEMVProcessParameter parameter, final AIPReaderListeners.EMVProcessListener l) {
        run(new Runnable() {
            public void run() {
                l.onEMVProcessSucc(new MPosAIPEMVProcessResult(pan(),
                        MPosAIPEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH));
            }
        });
    }

    @Override
    public void EMVContinueTrade(MPosAIPCardHolderValidResult validResult, final AIPReaderListeners.EMVContinueTradeListener l) {
        run(new Runnable() {
            public void run() {
                newCryptogramInput();
                l.onEMVContinueTradeSucc(new MPosAIPEMVContinueTradeResult(
                        MPosAIPEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST, tlv(cardData("80"), onlineDol)));
            }
        });
    }

    @Override
    public void EMVComplete(final MPosAIPPBOCOnlineData onlineData, final AIPReaderListeners.EMVCompleteListener l) {
        run(new Runnable() {
            public void run() {
                byte[] arc = onlineData.getAuthorizationRespCode();
                boolean approve = arc != null && "00".equals(new String(arc))
                        && onlineData.getIssuerAuthentication() != null;
                Hashtable<String, BERTLV> data = cardData(approve ? "40" : "00");
                List<String> tags = new ArrayList<String>(responseDol);
                if (onlineData.getScript71() != null || onlineData.getScript72() != null) {
                    // Script result: processed without error, script identifier unknown.
                    data.put("DF31", new BERTLV(StringUtil.hexStringToBytes("2000000000")));
                    tags.add("DF31");
                }
                l.onEMVCompleteSucc(new MPosAIPEMVCompleteResult(
                        approve ? MPosAIPEMVCompleteResult.AC.AC_APPROVE : MPosAIPEMVCompleteResult.AC.AC_DENIAL,
                        tags.isEmpty() ? null : tlv(data, tags)));
            }
        });
    }

    @Override
    public void EMVStop(final AIPReaderListeners.EMVStopListener l) {
        run(new Runnable() {
            public void run() {
                emvTrade = null;
                l.onEMVStopSucc();
            }
        });
    }

    @Override
    public void getPANPlain(MPosAIPGetPANParameter parameter, final AIPReaderListeners.GetPANListener l) {
        run(new Runnable() {
            public void run() {
                l.onGetPANSucc(pan());
            }
        });
    }

    @Override
    public void getTrackDataCipher(MPosTrackParameter parameter, final AIPReaderListeners.GetTrackDataCipherListener l) {
        run(new Runnable() {
            public void run() {
                String track1 = "B" + pan() + "^" + setting("holder", "ZHANG/SAN") + "^" + track2().substring(pan().length() + 1);
                l.onGetTrackDataCipherSucc(track1, track2(), "");
            }
        });
    }

    @Override
    public void inputPin(final MPosInputPinDataIn pinDataIn, final AIPReaderListeners.InputPinListener l) {
        run(new Runnable() {
            public void run() {
                l.onInputPinSucc(pinBlock(setting("pin", "123456"), pinDataIn.getPan()));
            }
        });
    }

    /** ISO 9564 format 0: "0" + PIN length + PIN padded with F, XOR "0000" + the 12 PAN digits before the check digit. */
    public static byte[] pinBlock(String pin, String pan) {
        String pinField = ("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16);
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] block = StringUtil.hexStringToBytes(pinField);
        byte[] panBytes = StringUtil.hexStringToBytes(panField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBytes[i];
        }
        return block;
    }

    @Override
    public void getSignatureData(int timeout, String signCode, final AIPReaderListeners.GetSignatureDataListener l) {
        run(new Runnable() {
            public void run() {
                // The timeout and signCode are ignored. The signature is taken from the
                // reader.signature file at once rather than drawn on a pad, and no file gives
                // empty data with success.
                String file = setting("signature", "");
                try {
                    byte[] image = file.isEmpty() ? new byte[0] : Files.readAllBytes(new File(file).toPath());
                    l.onGetSignatureData(StringUtil.bytesToHexString(image, image.length));
                } catch (Exception e) {
                    l.onError(ERR_FILE, "签名数据读取失败");
                }
            }
        });
    }

    @Override
    public void calculateMac(final MPosCalculateMacParameter parameter, final AIPReaderListeners.CalcMacListener l) {
        run(new Runnable() {
            public void run() {
                l.onCalcMacSucc(mac(parameter.getData()));
            }
        });
    }

    /** 3DES (two keys) over the 8 data bytes, with the key in norvedex.macKey. */
    public static byte[] mac(byte[] data) {
        try {
            byte[] k = StringUtil.hexStringToBytes(System.getProperty("norvedex.macKey", DEFAULT_MAC_KEY));
            byte[] key = Arrays.copyOf(k, 24);
            System.arraycopy(k, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void print(final int pageCount, final List<MPosAIPPrintLine> lines, int timeout, final AIPReaderListeners.PrintListener l) {
        run(new Runnable() {
            public void run() {
                if (!Boolean.parseBoolean(setting("printer", "true"))) {
                    l.onError(ERR_NO_PRINTER, "设备不支持打印");
                    return;
                }
                if (Boolean.parseBoolean(setting("paperOut", "false"))) {
                    l.onError(ERR_NO_PAPER, "打印机缺纸");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (int copy = 1; copy <= pageCount; copy++) {
                    for (MPosAIPPrintLine line : lines) {
                        if (line.getPage() != 0 && line.getPage() != copy) {
                            continue;
                        }
                        if (line instanceof MPosAIPPrintTextLine) {
                            sb.append(((MPosAIPPrintTextLine) line).getText()).append('\n');
                        } else if (line instanceof MPosAIPPrintElecSignCache) {
                            sb.append("[签名图像 ").append(((MPosAIPPrintElecSignCache) line).getImage().length)
                                    .append(" 字节]\n");
                        }
                    }
                    sb.append("--------------------------------\n");
                }
                String out = setting("printOut", "");
                try {
                    PrintStream ps = out.isEmpty() ? System.out : new PrintStream(new FileOutputStream(out), true, "UTF-8");
                    ps.print(sb);
                    if (ps != System.out) {
                        ps.close();
                    }
                } catch (Exception e) {
                    l.onError(ERR_FILE, "打印失败");
                    return;
                }
                l.onPrintSucc();
            }
        });
    }

    @Override
    public void getOfflineFlowNum(final AIPReaderListeners.GetOfflineFlowNumListener l) {
        run(new Runnable() {
            public void run() {
                synchronized (offlineFlows) {
                    l.onGetOfflineFlowNumSucc(offlineFlows.size());
                }
            }
        });
    }

    /** Records are numbered from 1, oldest first. */
    @Override
    public void readAOfflineFlow(final int index, final AIPReaderListeners.ReadAOfflineFlowListener l) {
        run(new Runnable() {
            public void run() {
                MPosAIPQpbocReadFlowResult flow = null;
                synchronized (offlineFlows) {
                    if (index >= 1 && index <= offlineFlows.size()) {
                        flow = offlineFlows.get(index - 1);
                    }
                }
                if (flow == null) {
                    l.onError(ERR_NO_RECORD, "无此脱机流水");
                } else {
                    l.onReadAOfflineFlowSucc(flow);
                }
            }
        });
    }

    @Override
    public void deleteAOfflineFlow(final int index, final AIPReaderListeners.DeleteAOfflineFlowListener l) {
        run(new Runnable() {
            public void run() {
                boolean deleted = false;
                synchronized (offlineFlows) {
                    if (index >= 1 && index <= offlineFlows.size()) {
                        offlineFlows.remove(index - 1);
                        deleted = true;
                    }
                }
                if (deleted) {
                    l.onDeleteAOfflineFlowSucc();
                } else {
                    l.onError(ERR_NO_RECORD, "无此脱机流水");
                }
            }
        });
    }

    /** Takes the firmware file in 1 KB frames. */
    @Override
    public void updateFirmware(final String filePath, final AIPReaderListeners.UpdateFirmwareListener l) {
        run(new Runnable() {
            public void run() {
                // Nothing is sent to a device. The file is only checked to exist and to be
                // non-empty, then every frame's progress callback fires at once; a 2049-byte file,
                // for example, gives 3 frames.
                File file = new File(filePath);
                if (!file.isFile() || file.length() == 0) {
                    l.onError(ERR_FILE, "固件文件无效");
                    return;
                }
                int frames = (int) ((file.length() + 1023) / 1024);
                for (int frame = 1; frame <= frames; frame++) {
                    l.onDownloadProgress(frame, frames);
                }
                l.onDownloadComplete();
            }
        });
    }

    private void newCryptogramInput() {
        atc++;
        unpredictable = new byte[4];
        random.nextBytes(unpredictable);
    }

    /** The card's data elements for the trade in progress; cid 80 = ARQC, 40 = TC, 00 = AAC. */
    private Hashtable<String, BERTLV> cardData(String cid) {
        Hashtable<String, BERTLV> d = new Hashtable<String, BERTLV>();
        String t2 = track2().replace('=', 'D');
        put(d, "9F27", cid);
        put(d, "9F10", "07010103A00000010A01000000000000000000");
        put(d, "9F37", StringUtil.bytesToHexString(unpredictable, 4));
        put(d, "9F36", String.format("%04X", atc));
        put(d, "95", "0000000000");
        put(d, "9A", emvTrade.getDate());
        put(d, "9C", String.format("%02X", emvTrade.getTradeType()));
        put(d, "9F02", emvTrade.getAmount());
        put(d, "5F2A", "0156");
        put(d, "82", "7C00");
        put(d, "9F1A", "0156");
        put(d, "9F03", emvTrade.getOtherAmount());
        put(d, "9F33", "E0E1C8");
        put(d, "9F34", "420300");
        put(d, "9F35", "22");
        put(d, "9F1E", StringUtil.bytesToHexString("M35A0001".getBytes(), 8));
        put(d, "84", "A000000333010101");
        put(d, "9F09", "0020");
        put(d, "9F41", String.format("%08d", atc));
        put(d, "5F34", "01");
        put(d, "5A", pan().length() % 2 == 0 ? pan() : pan() + "F");
        put(d, "57", t2.length() % 2 == 0 ? t2 : t2 + "F");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(cid.getBytes());
            md.update(StringUtil.hexStringToBytes(emvTrade.getAmount() + emvTrade.getDate()));
            md.update(unpredictable);
            md.update(track2().getBytes());
            d.put("9F26", new BERTLV(mac(Arrays.copyOf(md.digest(), 8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    private static void put(Hashtable<String, BERTLV> d, String tag, String hex) {
        d.put(tag, new BERTLV(StringUtil.hexStringToBytes(hex)));
    }

    /** TLV of the given tags, in that order, leaving out tags the card does not have. */
    private static byte[] tlv(Hashtable<String, BERTLV> data, List<String> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String tag : tags) {
            BERTLV t = data.get(tag);
            if (t != null) {
                Hashtable<String, BERTLV> one = new Hashtable<String, BERTLV>();
                one.put(tag, t);
                byte[] b = TlvUtils.makeTlvHex(one);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }
}
