/*
 * Screen for changing the logged-in account's password. onCreate creates a ModifyPresenter bound
 * to this view and shows the account name from the login response held by KDBApplication. The ok
 * button checks the new and repeated entries; changePass then builds a ModifyRequestBean with the
 * merchant id, account number and old and new passwords and hands it to the presenter. The
 * presenter answers through modifySuccess or modifyFaild. An "ok" message stores a success text
 * and opens ActivityCancelSuccess; anything else shows a toast.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.ModifyRequestBean;
import com.team.kaidb.bean.response.ModifyResponseBean;
import com.team.kaidb.customview.LabelInputView;
import com.team.kaidb.presenter.ModifyPresenter;
import com.team.kaidb.presenter.impl.ModifyPresenterImpl;
import com.team.kaidb.ui.IModifyView;
import com.team.kaidb.utils.CheckUtil;
import com.team.kaidb.utils.T;
import com.team.kaidb.utils.TextLabel;

public class ActivityModPass extends BaseActivity implements IModifyView{
	@InjectView(R.id.input_pass_01)
	LabelInputView labelInputView01;

	@InjectView(R.id.input_pass_02)
	LabelInputView labelInputView02;

	@InjectView(R.id.input_pass_03)
	LabelInputView labelInputView03;
	
	@InjectView(R.id.textView_user_name)
	TextView tv_user_name;

	ModifyPresenter modifyPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modifyPresenter = new ModifyPresenterImpl(this);
		setDefault();
	}
	private void setDefault(){
		// Prefixing an empty string makes a null name show as the text "null" instead of passing
		// null to setText.
		tv_user_name.setText(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName);
	}
	@Override
	public int getLayoutId() {
		return R.layout.act_mod_pass_lay;
	}

	@OnClick({ R.id.button_ok,R.id.button_cancel })
	void button_click(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// An empty new password is refused before the new and repeated entries are compared.
			if(CheckUtil.isEmpty(labelInputView02)){
				T.showShort("不能为空", context, false);
			}else if(labelInputView02.getText().toString().equals(labelInputView03.getText().toString())){
				changePass();
			}else{
				T.showShort("两次密码不一致!", context, false);
			}
			
			break;
		case R.id.button_cancel:
			finish();
			break;
		}
	}
	
	private void changePass(){
		ModifyRequestBean requestBean = new ModifyRequestBean();
		requestBean.setMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
		requestBean.setMchCaNo(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaNo);
		requestBean.setPasswordOld(labelInputView01.getText().toString());
		requestBean.setPasswordNew(labelInputView02.getText().toString());
		// The result comes back later through modifySuccess or modifyFaild, not as a return value.
		modifyPresenter.modify(requestBean, context);
	}
	@Override
	public void modifySuccess(ModifyResponseBean result) {
		// Any message other than "ok" shows the server's info text and keeps this screen open so
		// the user can try again.
		if(result.message.equals("ok")){
			TextLabel.getInstance().setSuccessText("修改密码成功!");
			startActivity(new Intent(context,ActivityCancelSuccess.class));
			finish();
		}else{
			T.showShort(result.info, context, false);
		}
		
	}

	@Override
	public void modifyFaild(String faild) {
		T.showShort("修改失败", context, false);
	}
}
