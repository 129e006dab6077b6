/*
 * Shows a QR code for topping up a member card and polls the order's state every two seconds until
 * it is paid or the screen goes away. onCreate reads the amount, QR content, order number and card
 * number from the intent, then setDefault draws the QR and starts the loop. An "ok" query answer
 * starts a chain of calls: a funds-flow record, then on its "ok" a card recharge for the same
 * amount, then on that "ok" the success screen. A failed or rejected recharge, a QR error, the
 * back key, either button and leaving the screen ask for the order to be closed.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.team.kaidb.bean.request.VipRechargeRequestBean;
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

public class Activity2CodePay extends BaseActivity implements
        IQueryView, ICloseOrderView {
    @InjectView(R.id.textView_cost_value)
    TextView tv_cost_value;
    @InjectView(R.id.textView_label)
    TextView tv_label;
    @InjectView(R.id.image_qr)
    ImageView img_QR;

    @InjectView(R.id.imageView)
    ImageView img_logo;
    private QueryResultPresenter mPresenter;

    private int mScreenWidth;
    private float cost_value;
    private String imageUrl;
    private String mchOrderNo;
    /**
     * Sent as text in both the funds-flow record and the recharge, so a missing extra goes out as
     * "null".
     */
    private String cardNo;
    CloseOrderResponseBean closeOrderResponseBean;
    private CloseOrderPresenter closeOrderPresenter;
    QueryResonseBean queryResonseBean;
    /**
     * Read by the polling thread and changed by callbacks and lifecycle methods; volatile lets the
     * loop see a change at its next check.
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
        cost_value = getIntent().getFloatExtra("total", 0.00f);
        imageUrl = getIntent().getStringExtra("imageUrl");
        mchOrderNo = getIntent().getStringExtra("mchOrderNo");
        cardNo = getIntent().getStringExtra("cardNo");
        mPresenter = new QueryResultPresenterImpl(this);
        closeOrderPresenter = new CloseOrderPresenterImpl(this);
        setDefault();
    }

    private void setDefault() {
        // Unlike the payment screen, no logo is set here, so the image keeps what the layout gives
        // it.
        tv_label.setText("充值金额为");
        tv_cost_value.setText("" + cost_value);
        create2QR(imageUrl);
        final QueryRequestBean bean = new QueryRequestBean();
        bean.setWeiXinMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.weiXinMchId);
        bean.setMchOrderNo("" + mchOrderNo);
        // The third-party order number is sent empty with every poll; the request object is shared
        // by all passes.
        bean.setThirdOrderNo("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps 2000 ms before its query, so with a payment at 5 s the third
                // query, near 6 s, is the first to see it.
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
        // Overwritten by every answer, not only "ok" ones; the request below reads transaction_id
        // from it, which at that point is this ok answer.
        queryResonseBean = result;
        // The isSuccess check keeps a late "ok" from a query already in flight from starting a
        // second funds-flow record and recharge.
        if (!isSuccess && result != null && result.message.equals("ok")) {
            isSuccess = true;
            FundsFlowRequestBean bean = new FundsFlowRequestBean();
            bean.setMchId(
                    "" + ((LoginRequestBean) (SPUtils.getInstance().getLoginBean())).getMchId());
            bean.setOpDateTime("" + getTime());
            bean.setCardNo("" + cardNo);
            // The pay type is "alirec" or "weixinrec"; any other CheckUtil.type leaves it unset.
            if (CheckUtil.type == CheckUtil.Type_ali) {
                bean.setPayType("alirec");
            } else if (CheckUtil.type == CheckUtil.Type_wx) {
                bean.setPayType("weixinrec");
            }
            bean.setPayMoney("" + cost_value);
            bean.setMchCaId(
                    "" + ((LoginRequestBean) (SPUtils.getInstance().getLoginBean())).getMchCaNo());
            bean.setMchOrderNo("" + mchOrderNo);
            bean.setThirdOrderNo("" + queryResonseBean.transaction_id);
            bean.setRemark("test");
            bean.setLeftTotal("0");

            mPresenter.addFundsFlow(bean, context);
        }
    }

    /**
     * A failed query is ignored, so polling continues while the flags allow.
     */
    @Override
    public void queryResultFaild(String faild) {

    }

    @Override
    public void vipRechargeSuccess(VipRechargeResponseBean result) {
        // The success screen gets the merchant order number as its transaction_id and opType "3".
        // A rejected recharge asks for a close.
        if (result != null && result.message.equals("ok")) {
            Intent mIntent = new Intent(context, ActivityPaySuccessCode.class);
            mIntent.putExtra("total", cost_value);
            mIntent.putExtra("transaction_id", mchOrderNo);
            mIntent.putExtra("label", "充值成功");
            mIntent.putExtra("opType", "3");
            startActivity(mIntent);
            finish();
        } else {
            closeOrder();
            T.showShort("充值失败", context, false);
        }
    }

    @Override
    public void vipRechargeFaild(String faild) {
        closeOrder();
    }


    @Override
    public void addFundsFlowSuccess(FundsFlowResponseBean result) {
        if (result != null && result.message.equals("ok")) {
            // The recharge reuses the amount from the funds-flow record, so 50f is sent as
            // leftTotal "50.0"; vipRechargeSuccess handles the answer.
            VipRechargeRequestBean bean = new VipRechargeRequestBean();
            bean.setCardNo("" + cardNo);
            bean.setLeftTotal("" + cost_value);
            mPresenter.vipRecharge(bean, context);
        } else {
            T.showShort(result.info, context, false);
        }
    }

    @Override
    public void addFundsFlowFaild(String faild) {
        T.showShort("记录流水失败", context, false);
    }

    @Override
    public void closeOrderResultSuccess(CloseOrderResponseBean result) {
        closeOrderResponseBean = result;
        // The screen finishes only on an "ok" close answer.
        if (result != null && result.message.equals("ok")) {
            finish();
        } else {
            T.showShort(result.info, context, false);
        }
    }

    @Override
    public void closeOrderResultFaild(String faild) {
    }

    /**
     * Stopping the screen requests a close of the unpaid order and ends the polling. onDestroy
     * repeats both steps.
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
        // This asks for a close without checking isSuccess, unlike onStop and onDestroy.
        super.onBackPressed();
        closeOrder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for a close before the default key handling, whose result is returned
        // unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeOrder();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    //二维码生成
    private void create2QR(String uri) {
        // The QR fills the screen width in pixels; only WriterException is caught here, and it
        // asks for a close.
        try {
            Bitmap bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
            if (bitmap != null) {
                img_QR.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            closeOrder();
            e.printStackTrace();
        }

    }
}
