/*
 * Shows a QR code for a customer payment whose amount, QR content and order number come from the
 * launching intent, and polls the order's state until it is paid or the screen goes away. onCreate
 * reads the extras and builds both presenters before setDefault draws the screen and starts a
 * background loop that queries every two seconds. An "ok" query answer ends the loop and records a
 * funds-flow entry; when that record succeeds, ActivityPaySuccessCode opens. Leaving the screen, a
 * button, a failed query or a QR error instead asks for the order to be closed, and a close
 * answered "ok" finishes the screen.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.CloseOrderRequestBean;
import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.request.QueryRequestBean;
import com.team.kaidb.bean.response.CloseOrderResponseBean;
import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.QueryResonseBean;
import com.team.kaidb.bean.response.VipRechargeResponseBean;
import com.team.kaidb.presenter.CloseOrderPresenter;
import com.team.kaidb.presenter.QueryResultPresenter;
import com.team.kaidb.presenter.impl.CloseOrderPresenterImpl;
import com.team.kaidb.presenter.impl.QueryResultPresenterImpl;
import com.team.kaidb.ui.ICloseOrderView;
import com.team.kaidb.ui.IQueryView;
import com.team.kaidb.utils.BitmapUtil;
import com.team.kaidb.utils.CheckUtil;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.T;

public class Activity2CodeHome extends BaseActivity implements
        IQueryView, ICloseOrderView {
    @InjectView(R.id.textView_cost_value)
    TextView tv_cost_value;
    @InjectView(R.id.textView_label)
    TextView tv_label;
    @InjectView(R.id.image_qr)
    ImageView img_QR;

    @InjectView(R.id.imageView)
    ImageView img_logo;
    /**
     * Handles both status queries and funds-flow records; its answers come back through the
     * IQueryView callbacks below.
     */
    private QueryResultPresenter mPresenter;

    private int mScreenWidth;
    private float cost_value;
    private String imageUrl;
    private String mchOrderNo;
    CloseOrderResponseBean closeOrderResponseBean;
    private CloseOrderPresenter closeOrderPresenter;
    QueryResonseBean queryResonseBean;
    /**
     * Both flags are read by the polling thread and changed by callbacks and lifecycle methods.
     * volatile makes each change visible to the loop's next check, so once either flag flips, at
     * most the query after the current wait is still sent.
     */
    private volatile boolean isSuccess = false;
    private volatile boolean isShow = true;

    @Override
    public int getLayoutId() {
        return R.layout.act_2code_lay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // A missing "total" extra gives 0.0. The float is later shown and sent as text, so 12.5f
        // becomes "12.5" and 10f becomes "10.0".
        cost_value = getIntent().getFloatExtra("total", 0.00f);
        imageUrl = getIntent().getStringExtra("imageUrl");
        mchOrderNo = getIntent().getStringExtra("mchOrderNo");
        mPresenter = new QueryResultPresenterImpl(this);
        closeOrderPresenter = new CloseOrderPresenterImpl(this);
        setDefault();
    }

    private void setDefault() {
        // The logo follows the shared CheckUtil.type; any value other than Type_wx and Type_ali
        // falls back to the third icon.
        if (CheckUtil.type == CheckUtil.Type_wx) {
            img_logo.setImageResource(R.drawable.icon_pay_wx);
        } else if (CheckUtil.type == CheckUtil.Type_ali) {
            img_logo.setImageResource(R.drawable.icon_pay_ali);
        } else {
            img_logo.setImageResource(R.drawable.icon_pay_yl);
        }
        tv_label.setText("付款金额为");
        tv_cost_value.setText("" + cost_value);
        create2QR(imageUrl);
        // The request is built once and reused by every poll, so the merchant id and order number
        // are fixed when polling starts.
        final QueryRequestBean bean = new QueryRequestBean();
        bean.setWeiXinMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.weiXinMchId);
        bean.setMchOrderNo("" + mchOrderNo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass waits 2000 ms before querying, so the first query goes out about two
                // seconds after the screen opens; a payment made at 5 s is seen by the third
                // query, near 6 s.
                while (!isSuccess && isShow) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        closeOrder();
                        e.printStackTrace();
                    }
                    mPresenter.query(bean, context);
                }
            }
        }).start();
    }

    /**
     * Both buttons ask for a close instead of leaving directly; the screen finishes only when the
     * close answer is "ok".
     */
    @OnClick({R.id.button_back, R.id.button_share})
    void button_click(View view) {
        closeOrder();
    }

    private void closeOrder() {
        CloseOrderRequestBean bean = new CloseOrderRequestBean();
        bean.setMchOrderNo("" + mchOrderNo);
        bean.setWeiXinMchId(
                "" + KDBApplication.getInstance().getLoginResponseBean().mchCa.weiXinMchId);
        closeOrderPresenter.closeOrder(bean, context);
    }

    @Override
    public void queryResultSuccess(QueryResonseBean result) {
        // The isSuccess check stops a second "ok" answer, from a query sent before the flag was
        // set, from recording another funds-flow entry. Setting the flag also ends the polling
        // loop.
        if (!isSuccess && result != null && result.message.equals("ok")) {
            isSuccess = true;
            queryResonseBean = result;
            FundsFlowRequestBean bean = new FundsFlowRequestBean();
            bean.setMchId(
                    "" + ((LoginRequestBean) (SPUtils.getInstance().getLoginBean())).getMchId());
            bean.setOpDateTime("" + getTime());
            bean.setCardNo("");
            // payType stays unset when the type is neither constant.
            if (CheckUtil.type == CheckUtil.Type_ali) {
                bean.setPayType("ali");
            } else if (CheckUtil.type == CheckUtil.Type_wx) {
                bean.setPayType("weixin");
            }

            bean.setPayMoney("" + cost_value);
            bean.setMchCaId(
                    "" + ((LoginRequestBean) (SPUtils.getInstance().getLoginBean())).getMchCaNo());
            bean.setMchOrderNo("" + mchOrderNo);
            bean.setThirdOrderNo("" + result.transaction_id);
            bean.setRemark("微信支付");
            bean.setLeftTotal("0");
            mPresenter.addFundsFlow(bean, context);
        }
    }

    @Override
    public void queryResultFaild(String faild) {
        closeOrder();
    }

    @Override
    public void vipRechargeSuccess(VipRechargeResponseBean result) {

    }

    @Override
    public void vipRechargeFaild(String faild) {

    }

    @Override
    public void addFundsFlowSuccess(FundsFlowResponseBean result) {
        if (result != null && result.message.equals("ok")) {
            // queryResonseBean was stored before the funds-flow request went out, so it holds the
            // paid query's transaction_id; the success screen gets opType "2".
            Intent mIntent = new Intent(context, ActivityPaySuccessCode.class);
            mIntent.putExtra("total", cost_value);
            mIntent.putExtra("transaction_id", queryResonseBean.transaction_id);
            mIntent.putExtra("label", "消费成功");
            mIntent.putExtra("opType", "2");
            startActivity(mIntent);
            finish();
        } else {
            T.showShort(result.info.toString(), context, false);
        }
    }

    @Override
    public void addFundsFlowFaild(String faild) {
        T.showShort("记录流水失败", context, false);
    }

    @Override
    public void closeOrderResultSuccess(CloseOrderResponseBean result) {
        // The response is kept even when it is not "ok".
        closeOrderResponseBean = result;
        if (result != null && result.message.equals("ok")) {
            finish();
        } else {
            T.showShort(result.info.toString(), context, false);
        }
    }

    @Override
    public void closeOrderResultFaild(String faild) {
    }

    /**
     * Stopping the screen requests a close of the unpaid order and ends the polling. onDestroy
     * does both again, so one exit can send more than one close request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isSuccess) closeOrder();
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isSuccess) closeOrder();
        isShow = false;
    }

    @Override
    public void onBackPressed() {
        // Unlike onStop and onDestroy, this asks for a close without checking isSuccess.
        super.onBackPressed();
        closeOrder();
    }

    //二维码生成
    private void create2QR(String uri) {
        // The QR is sized to the screen width in pixels, and a null bitmap leaves the image view
        // as laid out. Either caught exception asks for a close and writes the uri before the
        // stack trace to standard error.
        try {
            Bitmap bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
            if (bitmap != null) {
                img_QR.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            closeOrder();
            e.printStackTrace(System.err.append("uri:" + uri));
        } catch (ArithmeticException e) {
            closeOrder();
            e.printStackTrace(System.err.append("uri:" + uri));
        }
    }
}
