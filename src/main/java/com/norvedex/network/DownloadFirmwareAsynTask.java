/*
 * Downloads a firmware image over HTTP on a background thread, installs it onto a card reader and
 * reports each stage through a caller-supplied DownLoadFirmareProgress. AsyncTask fixes the order:
 * onPreExecute shows the dialog, doInBackground saves firmware.bin in the app files directory, and
 * onPostExecute either reports failure or opens the reader with the stored device info and calls
 * updateFirmware. The reader's callbacks then route back into onDownloadingStart,
 * onDownloadingProgress, onDownloadComplete and onDownloadError, which close the reader and finish
 * the UI on the main thread.
 */
package com.norvedex.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.utils.BasicHttpClient;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadFirmwareAsynTask extends AsyncTask<String, Integer, File> implements
        BasicHttpClient.DownLoadingProgress, DownloadCallback {

    private static final String DEBUG_TAG = "DownloadingAsynTask";

    private Context context;

    /**
     * Created once when the class loads, from the factory named M35, and reused by every instance,
     * so two tasks running at once would open and close the same reader object.
     */
    private static AIPReaderInterface aipReader = AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();

    private DownLoadFirmareProgress firmareProgress;

    public DownloadFirmwareAsynTask(Context ctx, DownLoadFirmareProgress firmareProgress) {
        context = ctx;
        this.firmareProgress = firmareProgress;
    }

    @Override
    protected File doInBackground(String... params) {
        File result = null;
        try {
            Log.d(DEBUG_TAG, context.getFilesDir().getAbsolutePath());
            result = BasicHttpClient.httpDownLoad(params[0], context.getFilesDir().getAbsolutePath(),
                    "firmware.bin", DownloadFirmwareAsynTask.this);
            // After a successful download the bar value is set to 50, measured against whatever
            // maximum onDownloadingStart last set.
            publishProgress(50);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void
    onCancelled(File result) {
        // Android's default onCancelled(Result) calls onCancelled(), which this class also
        // overrides, so on cancel hidDialog runs twice and the listener must accept a repeated
        // call.
        super.onCancelled(result);

        firmareProgress.hidDialog();
    }

    @Override
    protected void
    onPreExecute() {
        firmareProgress.showProgress("正在下载固件...");
        super.onPreExecute();
    }

    @Override
    protected void
    onPostExecute(final File result) {
        super.onPostExecute(result);
        if (result == null) {
            Log.e(DEBUG_TAG, "下载固件失败");
            Toast.makeText(context, "下载固件失败", Toast.LENGTH_SHORT).show();

            firmareProgress.hidDialog();
        } else {
            Log.e(DEBUG_TAG, "下载固件成功");
            // 下载固件成功后，开始升级
            firmareProgress.showProgress("固件更新中，请勿断电");

            // Installation starts only if the reader opens. On openFail no updateFirmware call is
            // made and finishDownLoad is never called.
            aipReader.openDevice(context, AipSharedPreferences.getInstance(context).getDeviceInfo(),
                    new AIPReaderListeners.OpenDeviceListener() {

                        @Override
                        public void openSucc() {

                            aipReader.updateFirmware(result.getPath(), new AIPReaderListeners.UpdateFirmwareListener() {

                                @Override
                                public void onError(int errCode, String errDesc) {
                                    DownloadFirmwareAsynTask.this.onDownloadError(errCode);
                                }

                                @Override
                                public void onDownloadComplete() {

                                    Log.e("SmartPosIc", "onDownloadComplete");

                                    DownloadFirmwareAsynTask.this.onDownloadComplete();

                                }

                                @Override
                                public void onDownloadProgress(int NumCurrentFram, int NumAllFaram) {

                                    Log.e("SmartPosIc", "NumCurrentFram:" + NumCurrentFram + "NumAllFaram:"
                                            + NumAllFaram);

                                    // 以帧数作为进度条的最大值和当前值
                                    DownloadFirmwareAsynTask.this.onDownloadingStart(NumAllFaram);
                                    // Each frame report resets the max before setting the value,
                                    // so with 200 frames and frame 37 current the bar reads 37 of
                                    // 200. The value travels through publishProgress to
                                    // onProgressUpdate.
                                    DownloadFirmwareAsynTask.this.onDownloadingProgress(NumCurrentFram);

                                }
                            });
                        }

                        @Override
                        public void openFail() {
                            // Posted to the main looper because Toast and dialog calls need the UI
                            // thread, and this callback's thread is not chosen by this code.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    Log.e(DEBUG_TAG, "下载固件失败");
                                    Toast.makeText(context, "下载固件失败", Toast.LENGTH_SHORT).show();

                                    firmareProgress.hidDialog();
                                }
                            });
                        }

                    });

        }
    }

    @Override
    protected void
    onProgressUpdate(Integer... values) {
        Log.e("TransparencyBox", "values = " + values[0]);
        firmareProgress.setStartValue(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void
    onCancelled() {
        firmareProgress.hidDialog();

        super.onCancelled();
    }

    @Override
    public void onDownloadingStart(int fileSize) {
        firmareProgress.setMax(fileSize);

    }

    @Override
    public void onDownloadingProgress(int currentSize) {
        publishProgress(currentSize);
    }

    @Override
    public void onDownloadingComplete() {
    }

    @Override
    public void onDownloadComplete() {
        // Closes the reader before telling the UI the update is done, and ignores the close
        // result. The success path ends with finishDownLoad(2001).
        aipReader.closeDevice(new AIPReaderListeners.CloseDeviceListener() {

            @Override
            public void closeSucc() {
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Log.e(DEBUG_TAG, "onDownloadComplete");
                Toast.makeText(context, "升级固件成功", Toast.LENGTH_SHORT).show();

                firmareProgress.hidDialog();

                firmareProgress.finishDownLoad(2001);
            }
        });

    }

    @Override
    public void onDownloadError(final int errorCode) {
        // Same close-then-report order as onDownloadComplete, but with the failure toast and
        // finishDownLoad(2002). errorCode only reaches the log.
        aipReader.closeDevice(new AIPReaderListeners.CloseDeviceListener() {

            @Override
            public void closeSucc() {
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Log.e(DEBUG_TAG, "onDownloadError:" + errorCode);
                Toast.makeText(context, "升级固件失败", Toast.LENGTH_SHORT).show();

                firmareProgress.hidDialog();

                firmareProgress.finishDownLoad(2002);
            }
        });
    }

    @Override
    public void onDownloadProgress(int current, int total) {
        Log.e(DEBUG_TAG, "onDownloadProgress");
    }

    /**
     * UI contract driven by this task. setMax and setStartValue move a progress bar, showProgress
     * and hidDialog open and close it, and finishDownLoad receives 2001 after a successful update
     * or 2002 after an update error.
     */
    public interface DownLoadFirmareProgress {
        void setMax(int size);

        void setStartValue(int values);

        void showProgress(String msg);

        void hidDialog();

        void finishDownLoad(int downloadState);
    }
}
