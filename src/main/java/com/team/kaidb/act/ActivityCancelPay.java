/*
 * Revokes a payment in two network steps. ok_click checks the field and asks OrderFormPresenter
 * for the merchant's order list. Its callback orderFormSuccess looks up the typed number and, on a
 * match, builds a RevocationRequestBean for RevocationPayPresenter. That presenter's callbacks put
 * a result text into TextLabel and open ActivityCancelSuccess. The static fundsFlowMap, when set,
 * refills the field on every resume.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.request.OrderFormRequestBean;
import com.team.kaidb.bean.request.RevocationRequestBean;
import com.team.kaidb.bean.response.OrderFormResponseBean;
import com.team.kaidb.bean.response.RevocationResponseBean;
import com.team.kaidb.customview.LabelInputView;
import com.team.kaidb.presenter.OrderFormPresenter;
import com.team.kaidb.presenter.RevocationPayPresenter;
import com.team.kaidb.presenter.impl.OrderFormPresenterImpl;
import com.team.kaidb.presenter.impl.RevocationPayPresenterImpl;
import com.team.kaidb.ui.IOrderFormView;
import com.team.kaidb.ui.IRevocationPayView;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.T;
import com.team.kaidb.utils.TextLabel;

/**
 * Screen for revoking a payment. Confirm first queries the order list. Only when that query
 * returns the entry with the order number in the field is a revocation sent, built from it.
 */
public class ActivityCancelPay extends BaseActivity implements IRevocationPayView,IOrderFormView{

    /**
     * Both presenters are created in onCreate with this activity as their view, so their results
     * come back through the view callbacks below.
     */
    RevocationPayPresenter presenter;
    OrderFormPresenter ofPresenter;

    @InjectView(R.id.labelInputView_no)
    LabelInputView labelInputView_no;
    ListView listView;
    /**
     * Static, so it outlives this activity instance; whenever it is non-null, onResume writes its
     * mchOrderNo into the field, replacing whatever was typed.
     */
    public static   OrderFormResponseBean.FundsFlowMap fundsFlowMap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new RevocationPayPresenterImpl(this);
        ofPresenter=new OrderFormPresenterImpl(this);
        setDefault();
    }

    private void setDefault(){
        labelInputView_no.setInputType(InputType.TYPE_CLASS_TEXT);
        // Caps the order number at 32 characters.
        labelInputView_no.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        // Tapping the label opens ActivityOrderForm on top of this screen.
        labelInputView_no.setLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent=new Intent(context,ActivityOrderForm.class);
                context.startActivity(mIntent);
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_cancel_pay_lay;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(fundsFlowMap!=null){
            labelInputView_no.setText(fundsFlowMap.mchOrderNo);
        }

    }

    @OnClick(R.id.button_cancel)
    void cancel_click(){
        finish();
    }

    @OnClick(R.id.button_ok)
    void ok_click(){
        // The text is trimmed first, so a field holding only spaces counts as empty and no query
        // is sent.
        if(TextUtils.isEmpty(labelInputView_no.getText().toString().trim())){
            T.showShort("单号不能为空",context,false);
        }else{
            OrderFormRequestBean ofrBean=new OrderFormRequestBean();
            // The query sends the merchant id and the current time; orderFormSuccess picks the
            // typed order from its result.
            ofrBean.setMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId+"");
            ofrBean.setOpDateTime(getTime()+"");
            ofPresenter.getOrderForm(ofrBean,context);
        }

    }


    @Override
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }

    @Override
    public void revocationSuccess(RevocationResponseBean bean) {
        // A null reply is treated as failure but stays on this screen, unlike revocationFaild.
        if(bean==null){
            T.showShort("撤销支付失败",context,false);
        }else{
            // Only the exact message "ok" counts as success; TextLabel is filled before
            // ActivityCancelSuccess starts because that screen reads it in onCreate, and any other
            // message keeps the user here with bean.info shown.
            if(bean.message.equals("ok")){
                T.showShort("撤销支付成功",context,false);
                TextLabel.getInstance().setSuccessText("撤销支付成功!");
                startActivity(new Intent(context,ActivityCancelSuccess.class));
                finish();
            }else{
                T.showShort(bean.info,context,false);
            }
        }
    }

    @Override
    public void revocationFaild(String faild) {
        // A failed call also ends on ActivityCancelSuccess; only the text placed in TextLabel
        // differs, and this screen is finished either way.
        T.showShort("撤销支付失败",context,false);
        TextLabel.getInstance().setSuccessText("撤销支付失败!");
        startActivity(new Intent(context,ActivityCancelSuccess.class));
        finish();
    }

    @Override
    public void orderFormSuccess(OrderFormResponseBean result) {
        // result is checked for null before message is read; a reply other than "ok" shows
        // result.info.
        if(result!=null&&result.message.equals("ok")){
            String no=labelInputView_no.getText().toString().trim();
            OrderFormResponseBean.FundsFlowMap map=null;
            // Only the entry whose order number is the one in the field is revoked.
            for(OrderFormResponseBean.FundsFlowMap entry:result.fundsFlowMap){
                // There is no break, so when the list holds the number twice the later entry wins:
                // for entries A, B, A the second A is used.
                if(no.equals(entry.mchOrderNo)){
                    map=entry;
                }
            }
            if(map!=null){
                // The matched entry's mchOrderNo fills both the order number and the refund
                // number, and its payMoney fills both the total fee and the pay money; the
                // merchant ids come from the login response and the saved login bean.
                RevocationRequestBean bean=new RevocationRequestBean();
                bean.setWeiXinMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.weiXinMchId+"");
                bean.setMchOrderNo(map.mchOrderNo+"");
                bean.setTransactionId(map.thirdOrderNo+"");
                bean.setOutRefundNo(map.mchOrderNo+"");
                bean.setTotalFee(map.payMoney+"");
                bean.setPayMoney(map.payMoney+"");
                bean.setPayType(map.payType+"");
                bean.setMchCaId(((LoginRequestBean) SPUtils.getInstance().getLoginBean()).getMchCaNo()+"");
                presenter.revocation(bean,context);
            }else{
                T.showShort("不存在此单号",context,false);
            }
        }else if(result==null){
            T.showShort("查询失败",context,false);
        }else{
            T.showShort(result.info.toString(),context,false);
        }
    }

    @Override
    public void orderFormFaild(String faild) {
        // A failed list query reports through T.showShort and sends no revocation.
        T.showShort("查询失败",context,false);
    }
}
