/*
 * Home screen after login: it shows the merchant's name, id and cashier, a four-page banner and an
 * on-screen keyboard, and it checks for updates on create. The version reply, handled in
 * startSuccess, offers a download when the server version is higher. It also starts one background
 * thread per non-empty banner URL. Those threads and the download thread report through handler,
 * which sets the banner image or reports the download error on the main thread. A downloaded APK
 * reaches the installer only when its package name and signatures match the installed app, and
 * back must be pressed twice within five seconds to exit.
 */
package com.team.kaidb.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.loopj.android.http.AsyncHttpClient;
import com.belnofen.utils.L;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.DownLoadManager;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.response.VersionResponseBean;
import com.team.kaidb.customview.KeyBoardView;
import com.team.kaidb.customview.PopView;
import com.team.kaidb.presenter.StartPresenter;
import com.team.kaidb.presenter.impl.StartPresenterImpl;
import com.team.kaidb.ui.IViewStart;
import com.team.kaidb.utils.DomainManager;
import com.team.kaidb.utils.T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityHome extends BaseActivity implements IViewStart {

    private String downloadURL = "http://update.example:9099/downloads/HCKDB.apk";
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int SDCARD_NOMOUNTED = 3;
    /**
     * Only DOWN_ERROR is sent in this class; its value 4 lies past the banner indices 0 to 3 that
     * handler also receives as msg.what, which is how handler tells the two kinds of message
     * apart.
     */
    private final int DOWN_ERROR = 4;

    private StartPresenter presenterStart;

    @InjectView(R.id.banner_main_default)
    BGABanner mDefaultBanner;
    @InjectView(R.id.imageView_menu_img)
    ImageView imgMenu;

    @InjectView(R.id.textView_user_company)
    TextView tv_user_company;

    @InjectView(R.id.textView_user_id)
    TextView tv__user_id;


    @InjectView(R.id.textView_user_name)
    TextView tv_user_name;

    @InjectView(R.id.editText_value)
    TextView tv_edit_text;

    /**
     * One ImageView per banner page, built by setBanner; handler indexes this list with msg.what,
     * so it must hold a view for every position loadImage is called with.
     */
    private List<View> mDefaultViews;


    private AsyncHttpClient mAsyncHttpClient;
    private KeyBoardView keyBoardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is built in the home style here, and onResume clears it each time the
        // screen returns.
        keyBoardView=new KeyBoardView(this);
        keyBoardView.initViews(KeyBoardView.Style_HOME);
        presenterStart=new StartPresenterImpl(this);
        // Starts the version check; the reply arrives in startSuccess or startFaild.
        presenterStart.getVersion(context);
        setDefault();
        // Four pages, one for each of the banner1 to banner4 URLs in startSuccess; handler runs on
        // the main thread, so any image it receives is applied after onCreate has returned and
        // this list is in place.
        setBanner(4);
    }



    private void setDefault(){
        PopView popView=new PopView(imgMenu,this);
        popView.init();
        // All three labels read the login response held by KDBApplication, so it must be set
        // before this screen is created.
        tv_user_company.setText("商 户 名:"+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName);
        tv__user_id.setText("商 户 ID:"+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
        tv_user_name.setText("收 银 员:"+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName);
    }

    private void setBanner(int count) {
        this.mDefaultViews = getViews(count);
        L.wj("mDefaultViews :"+mDefaultViews.size());
        mDefaultBanner.setViews(mDefaultViews);
    }

    private List<View> getViews(int count) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            // Each page starts as a plain white image and keeps it until a downloaded bitmap
            // replaces it; pages whose URL is empty stay white.
            imageView.setImageResource(R.color.white);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(imageView);
        }
        return views;
    }


    /**
     * 更新UI
     */
    public Handler handler = new Handler() {
        // Runs on the main thread. msg.what is the banner index and msg.obj is the bitmap posted
        // by loadImage, or DOWN_ERROR from downloadAPK.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The error code is checked first, so it never reaches the cast to Bitmap or the list
            // lookup.
            if (msg.what == DOWN_ERROR) {
                T.showShort("下载新版本失败", context, false);
                return;
            }
            Bitmap bmp = (Bitmap) msg.obj;
            ((ImageView) mDefaultViews.get(msg.what)).setImageBitmap(bmp);
        }
    };

    /**
     * Fetches one banner image on a new thread and posts the decoded bitmap to handler with the
     * banner index as msg.what, because views may only be changed on the main thread.
     */
    private void loadImage(final String uri, final int position) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL(uri);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Reads time out after 10 seconds; only an HTTP 200 reply is read, and any
                    // other status or an IOException leaves the page unchanged.
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream fis = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The body is copied into memory in chunks of up to 1024 bytes before
                        // decoding: a 3000-byte image needs at least three reads, for example
                        // 1024, 1024 and 952.
                        byte[] bytes = new byte[1024];
                        int length = -1;
                        while ((length = fis.read(bytes)) != -1) {
                            bos.write(bytes, 0, length);
                        }
                        byte[] picByte = bos.toByteArray();
                        bos.close();
                        fis.close();

                        if (picByte != null) {
                            Bitmap bitmap = BitmapFactory//解析byte
                                    .decodeByteArray(picByte, 0, picByte.length);

                            Message message = new Message();
                            message.what = position;
                            message.obj = bitmap;
                            handler.sendMessage(message);//将bitmap信息放在msg中，发送出去更新UI
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

        }.start();


    }



    @Override
    protected void onResume() {
        super.onResume();
        if(keyBoardView!=null)keyBoardView.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_lay;
    }

    @Override
    public void startSuccess(VersionResponseBean result) {
        if(result!=null&&result.message.equals("ok")){
            // Both version strings are parsed as floats and compared as numbers: server "2.1"
            // against installed "2.0" gives 2.0 < 2.1, so the download dialog opens, while an
            // equal or lower server version offers nothing.
            float serverVersion=new Float(result.version);
            float curVersion=new Float(getPackageInfo().versionName);
            L.wj("version;"+serverVersion+" ---- "+curVersion);
            if(curVersion<serverVersion) {
                showDownloadDialog();
            }

            // The banners load whether or not an update was offered. Index j ties each URL to the
            // page at the same position, empty URLs are skipped, and each other URL is prefixed
            // with the image domain from DomainManager.
            List<String> urls=new ArrayList<>();
            urls.add(result.banner1);
            urls.add(result.banner2);
            urls.add(result.banner3);
            urls.add(result.banner4);
            L.wj("count :"+urls.size());
            for (int j=0;j<urls.size();j++){
                if (!TextUtils.isEmpty(urls.get(j))) {
                    L.wj("position :"+j);
                    loadImage(DomainManager.getInstance().getImageUlr()+urls.get(j), j);
                }

            }

        }else if(result==null){
            T.showShort("检查版本失败", context, false);
        }else{
            T.showShort(result.info.toString(), context, false);
        }
    }

    @Override
    public void startFaild(String faild) {
        T.showShort("检查版本失败", context, false);
    }


    /**
     * 获取当前程序的版本号
     */
    private PackageInfo getPackageInfo() {
        // Returns null if the package manager cannot find this app's own package; startSuccess
        // reads versionName from the result.
        PackageInfo info = null;
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Accepts the file only if its archive can be read with signatures and declares this app's
     * package name. Its signature array must also equal the installed app's in count and order, as
     * Arrays.equals requires, and an installed app without signatures fails as well.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager manager = getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the system to open the file with the Android package MIME type, which starts
     * installation.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }



    /**
     * 显示版本更新通知对话框
     */
    private void showDownloadDialog() {
        // The title takes its version from the VersionResponseBean stored in KDBApplication, not
        // from the reply passed to startSuccess; the dialog cannot be cancelled by back or an
        // outside tap, and the cancel button just closes it.
        new AlertDialog.Builder(context)
                .setTitle("开店宝"+ KDBApplication.getInstance().getVersionResponseBean().version)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("下载新版本?")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Exceptions from starting the download are only printed.
                                try {
                                    downloadAPK();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shows a horizontal progress dialog and downloads on a new thread, passing the dialog to
     * DownLoadManager along with the URL.
     */
    private void downloadAPK() {
        final ProgressDialog pd; //进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(downloadURL, pd);
                    // Waits three seconds after the download returns before checking and
                    // installing.
                    sleep(3000);
                    // A missing file, or one failing the package and signature check, is turned
                    // into an exception so that it takes the same path as a network failure.
                    if (file == null || !isSignedLikeThisApp(file)) {
                        throw new IOException("Downloaded APK is not signed with the application certificate");
                    }
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    // Every failure dismisses the dialog and posts DOWN_ERROR, so handler reports
                    // the error on the main thread.
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Only the down event of the back key is taken over; its up event and all other keys go to
        // the default dispatch, and returning false reports the back press as not handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.exit();
                handled = false;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * True for five seconds after the first back press; a second press while it is true ends the
     * process.
     */
    private boolean isExit = false;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };


    public void exit() {
        if (!isExit) {

            isExit = true;
            // The thread sleeps five seconds and then clears the flag, closing the window for the
            // second press; if interrupted, the loop sleeps again because the flag is still set.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isExit) {
                        try {
                            Thread.sleep(5000);
                            isExit = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }).start();
            T.showShort("再按一次退出程序",context,false);
        } else {
            // Ends the whole process at once rather than finishing the activity.
            System.exit(0);
        }

    }



}
