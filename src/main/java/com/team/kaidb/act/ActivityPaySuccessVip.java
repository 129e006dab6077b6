/*
 * Shows the result of a payment that also reports a remaining balance, and logs it. onCreate reads
 * the total, remaining balance, id number and label from the launching Intent into four text
 * views, then sends one merchant log entry through CodePresenter. The entry always uses operation
 * type 2 and pay type mc with the logged-in merchant's details. The presenter's success and
 * failure callbacks share isAdd, so the entry is resent at most once.
 */
package com.team.kaidb.act;

import android.os.Bundle;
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

public class ActivityPaySuccessVip extends BaseActivity implements ICodeView {
	@InjectView(R.id.textView_total)
	TextView tv_total;
	@InjectView(R.id.textView_leftTotal)
	TextView tv_leftTotal;
	@InjectView(R.id.textView_orderNo)
	TextView tv_orderNo;
	@InjectView(R.id.textView_label)
	TextView tv_label;

	private float total = 0;// 结账总金额
	private float leftTotal = 0;// 会员卡余额
	private String idNo = "";
	private String str_label = "";//标签
	boolean isAdd = false;
	private CodePresenter codePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing float extras read as 0. Missing string extras become the text "null" through the
		// "" prefix.
		total = getIntent().getFloatExtra("total", 0);
		leftTotal = getIntent().getFloatExtra("leftTotal", 0);
		idNo = getIntent().getStringExtra("idNo");
		str_label = getIntent().getStringExtra("label");
		tv_total.setText(""+total);
		tv_leftTotal.setText(""+leftTotal);
		tv_orderNo.setText(""+idNo);
		tv_label.setText(""+str_label);
		codePresenter = new CodePrenseterImpl(this);
		addMchCaLog();
	}
	@Override
	public int getLayoutId() {
		return R.layout.act_pay_success_lay;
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
        // The account number, not an id field, goes into MchCaId, the same as in the other screens
        // that send this log.
        requestBean.setMchCaId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaNo);
        requestBean.setMchCaName(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName);
        requestBean.setOpType("2");
        
        requestBean.setPayType("mc");
        requestBean.setOpMoney(""+total);
        
        codePresenter.addMchCaLog(requestBean, context);
	}
	@Override
	public void addMchCaLogSuccess(MchCaLogResponseBean result) {
		// A "no" reply resends the log once; isAdd, shared with the failure path, blocks later
		// retries.
		if(result.message.equals("no") && !isAdd){
			addMchCaLog();
			isAdd = true;
		}
	}
	@Override
	public void addMchCaLogFaild(String faild) {
		// A failed send is also retried once. If the success path already retried, isAdd is true
		// and nothing more is sent.
		if(!isAdd){
			addMchCaLog();
			isAdd = true;
		}
	}
}
