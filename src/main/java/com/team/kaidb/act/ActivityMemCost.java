/*
 * Member-card payment screen. The amount comes from the "total" extra, and the card number is
 * typed or scanned. Confirm first verifies the card and password with vipUserInfo. An "ok" then
 * triggers vipPay, whose "ok" records a funds-flow entry with addFundsFlow, whose "ok" opens
 * ActivityPaySuccessVip. Each step starts from the previous step's callback, and the verify reply,
 * pay reply and order number are kept in fields for the later steps.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.bean.request.FundsFlowRequestBean;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.request.VipPayRequestBean;
import com.team.kaidb.bean.request.VipUserInfoRequestBean;
import com.team.kaidb.bean.response.FundsFlowResponseBean;
import com.team.kaidb.bean.response.VipPayResponseBean;
import com.team.kaidb.bean.response.VipUserInfoResponseBean;
import com.team.kaidb.customview.LabelInputView;
import com.team.kaidb.presenter.MemCostPresenter;
import com.team.kaidb.presenter.impl.MemCostPresenterImpl;
import com.team.kaidb.ui.IMemCostView;
import com.team.kaidb.utils.OrderObj;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.T;

/**
 * 会员卡
 */
public class ActivityMemCost extends BaseActivity implements IMemCostView {
    @InjectView(R.id.input_no_cost)
    LabelInputView label_no_cost;
    @InjectView(R.id.input_total_cost)
    LabelInputView label_total_cost;
    @InjectView(R.id.input_pass_cost)
    LabelInputView label_pass_cost;
    MemCostPresenter presenter;
    String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MemCostPresenterImpl(this);
        // total stays a String and must be numeric, because addFundsFlowSuccess parses it with new
        // Float.
        total = getIntent().getStringExtra("total");
        setDefault();
    }

    private void setDefault() {
        label_no_cost.setInputType(InputType.TYPE_CLASS_NUMBER);//普通数字
        label_total_cost.setInputType(InputType.TYPE_CLASS_TEXT);//普通的字符
        // The amount field shows the amount passed in, but the requests always send total, not
        // what is in this field.
        label_total_cost.setText(total);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mem_cost_lay;
    }

    @OnClick({R.id.button_back, R.id.button_ok, R.id.textView_sao})
    void button_click(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            // Starts a ZXing scan in CustomScannerActivity; the result comes back through
            // onActivityResult.
            case R.id.textView_sao:
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                integrator.initiateScan();
                break;
            case R.id.button_ok:
                VipUserInfoRequestBean requestBean = new VipUserInfoRequestBean();
                requestBean.setCardNo("" + label_no_cost.getText().toString());
                requestBean.setPassword("" + label_pass_cost.getText().toString());
                // Only verification is requested here; payment starts in vipUserInfoSuccess.
                presenter.vipUserInfo(requestBean, context);
                break;
        }
    }

    VipUserInfoResponseBean vipUserInfoResponseBean = null;

    @Override
    public void vipUserInfoSuccess(VipUserInfoResponseBean result) {
        // The pay request is built before the reply is checked but sent only on "ok". It reads
        // mchId from the login bean stored by ActivityLogin, so one must have been saved.
        VipPayRequestBean requestBean = new VipPayRequestBean();
        requestBean.setCardNo("" + label_no_cost.getText().toString());
        requestBean.setPayMoney("" + total);
        requestBean.setPassword("" + label_pass_cost.getText().toString());
        requestBean.setMchId("" + ((LoginRequestBean) SPUtils.getInstance().getLoginBean()).getMchId());
        if (result.message.equals("ok")) {
            // Keeping the verify reply is what lets vipPaySuccess record the funds flow.
            vipUserInfoResponseBean = result;
            presenter.vipPay(requestBean, context);//验证成功之后进行支付
        } else {
            T.showShort(result.info.toString(), context, false);
        }
    }

    @Override
    public void vipUserInfoFaild(String faild) {
        T.showShort("验证失败", context, false);
    }

    VipPayResponseBean vipPayResponseBean;

    @Override
    public void vipPaySuccess(VipPayResponseBean bean) {
        if (bean.message.equals("ok")) {
            vipPayResponseBean = bean;
            // Without a stored verify reply, a successful payment records no funds flow and the
            // screen stays as it is.
            if (vipUserInfoResponseBean != null) {
                FundsFlowRequestBean fundsFlowRequestBean = new FundsFlowRequestBean();
                fundsFlowRequestBean.setMchId("" + ((LoginRequestBean) SPUtils.getInstance().getLoginBean()).getMchId());
                fundsFlowRequestBean.setOpDateTime("" + getTime());
                fundsFlowRequestBean.setCardNo("" + label_no_cost.getText().toString());
                fundsFlowRequestBean.setPayType("mc");//mc微会员卡消费
                fundsFlowRequestBean.setPayMoney("" + total);//动态
                fundsFlowRequestBean.setMchCaId("" + ((LoginRequestBean) SPUtils.getInstance().getLoginBean()).getMchCaNo());
                // Kept in a field so addFundsFlowSuccess can pass the same order number to the
                // success screen.
                mchOrderNo = OrderObj.calculateOrderNoVIP();
                fundsFlowRequestBean.setMchOrderNo("" + mchOrderNo);
                fundsFlowRequestBean.setThirdOrderNo("");
                fundsFlowRequestBean.setRemark("vip");
                // leftTotal is the balance reported by the pay reply.
                fundsFlowRequestBean.setLeftTotal(vipPayResponseBean.leftTotal + "");//动态
                presenter.addFundsFlow(fundsFlowRequestBean, context);//记录到服务器
            }
        } else {
            T.showShort("" + bean.info, context, false);
        }
    }

    @Override
    public void vipPayFaild(String faild) {
        T.showShort("支付失败", context, false);
    }

    String mchOrderNo = "";

    /**
     * Needs vipPayResponseBean, which vipPaySuccess sets before it requests the funds flow. total
     * and leftTotal are parsed as floats for the success screen.
     */
    @Override
    public void addFundsFlowSuccess(FundsFlowResponseBean result) {
        if (result.message.equals("ok")) {
            Intent mIntent = new Intent(context, ActivityPaySuccessVip.class);
            mIntent.putExtra("idNo", "" + mchOrderNo);
            mIntent.putExtra("label", "支付成功");
            mIntent.putExtra("total", new Float(total));
            mIntent.putExtra("leftTotal", new Float(vipPayResponseBean.leftTotal));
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

    /**
     * parseActivityResult gives null for results that did not come from the scanner, and those go
     * to super. A null content means the scan was cancelled; otherwise the scanned text becomes
     * the card number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                label_no_cost.setText("" + scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
