/*
 * Shows the result of a completed code payment and reports it to the server log. onCreate copies
 * the total, transaction id, label and operation type from the launching Intent into the text
 * views. It then sends one merchant log entry through CodePresenter and picks the payment icon
 * from the static CheckUtil.type. addMchCaLog fills the request from the login response in
 * KDBApplication. The presenter answers through addMchCaLogSuccess or addMchCaLogFaild, which
 * share isAdd so the entry is resent at most once.
 */
package com.team.kaidb.act;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.MchCaLogRequestBean;
import com.team.kaidb.bean.response.MchCaLogResponseBean;
import com.team.kaidb.presenter.CodePresenter;
import com.team.kaidb.presenter.impl.CodePrenseterImpl;
import com.team.kaidb.ui.ICodeView;
import com.team.kaidb.utils.CheckUtil;

public class ActivityPaySuccessCode extends BaseActivity implements ICodeView {
	@InjectView(R.id.textView_total)
	TextView tv_total;
	@InjectView(R.id.textView_orderNo)
	TextView tv_orderNo;
	@InjectView(R.id.textView_label)
	TextView tv_label;
	@InjectView(R.id.imageView)
	ImageView img;

	private float total = 0;// 结账总金额
	private String transaction_id = "";
	private String str_label = "";//标签
	private String opType;
	boolean isAdd = false;
	
	private CodePresenter codePresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "total" extra reads as 0. Missing string extras read as null, which the ""
		// prefix below shows as the text "null".
		total = getIntent().getFloatExtra("total", 0);
		transaction_id = getIntent().getStringExtra("transaction_id");
		str_label = getIntent().getStringExtra("label");
		opType = getIntent().getStringExtra("opType");
		tv_total.setText(""+total);
		tv_orderNo.setText(""+transaction_id);
		tv_label.setText(""+str_label);
		
		codePresenter = new CodePrenseterImpl(this);
		addMchCaLog();
		// Any type other than the ali and wx constants falls through to the third icon.
		if(CheckUtil.type == CheckUtil.Type_ali){//支付宝
			img.setImageResource(R.drawable.icon_pay_ali);
		}else if(CheckUtil.type == CheckUtil.Type_wx){//微信
			img.setImageResource(R.drawable.icon_pay_wx);
		}else {
			img.setImageResource(R.drawable.icon_pay_yl);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.act_pay_success_code_lay;
	}

	@OnClick(R.id.button_back)
	void button_click() {
		finish();
	}
	
	private void addMchCaLog(){

		MchCaLogRequestBean requestBean = new MchCaLogRequestBean();
        requestBean.setBizId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.bizId);
        requestBean.setMchId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
        requestBean.setMchName(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName);
        requestBean.setMchCaId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaNo);
        requestBean.setMchCaName(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName);
        requestBean.setOpType(""+opType);
       
        // opType comes from the Intent and is compared here. "3" logs pay type mc, and every other
        // value logs weixin.
        if(opType.equals("3")){
        	requestBean.setPayType("mc");
        }else{
        	requestBean.setPayType("weixin");
        }
        // The float total becomes text by concatenation; for example 12.5f gives "12.5".
        requestBean.setOpMoney(""+total);
        
        codePresenter.addMchCaLog(requestBean, context);
	}

	@Override
	public void addMchCaLogSuccess(MchCaLogResponseBean result) {
		// A "no" reply resends the same log once; isAdd, shared with the failure path, stops any
		// further retries.
		if(result.message.equals("no") && !isAdd){
			addMchCaLog();
			isAdd = true;
		}
	}

	@Override
	public void addMchCaLogFaild(String faild) {
		if(!isAdd){
			addMchCaLog();
			isAdd = true;
		}
	}
}
