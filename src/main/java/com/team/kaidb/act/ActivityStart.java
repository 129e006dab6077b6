/*
 * Splash screen that decides how the app starts. onCreate refreshes Umeng online parameters,
 * creates the login and log presenters and starts a background thread that waits two seconds.
 * Without a saved password that thread opens ActivityLogin; otherwise it logs in again with the
 * saved LoginRequestBean. An "ok" login sends a type 1 log entry and opens ActivityHome, while a
 * refused or failed login opens ActivityLogin. Each route closes this screen.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.os.Bundle;

import com.belnofen.utils.L;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.request.MchCaLogRequestBean;
import com.team.kaidb.bean.response.LoginResponseBean;
import com.team.kaidb.bean.response.MchCaLogResponseBean;
import com.team.kaidb.presenter.CodePresenter;
import com.team.kaidb.presenter.impl.CodePrenseterImpl;
import com.team.kaidb.presenter.impl.LoginPresenterImpl;
import com.team.kaidb.ui.ICodeView;
import com.team.kaidb.ui.IViewLogin;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.T;
import com.umeng.analytics.MobclickAgent;

public class ActivityStart extends BaseActivity implements IViewLogin,ICodeView {
	private LoginPresenterImpl presenterActLogin;
	private CodePresenter codePresenter;
	boolean isAdd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(context);//在线参数配置
		presenterActLogin = new LoginPresenterImpl(this);
		codePresenter = new CodePrenseterImpl(this);
		LoginThread();
	}
	
	private void LoginThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The two-second sleep keeps the splash layout on screen. An interruption only
					// prints the stack trace and carries on at once.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Both branches run on the worker thread, so login() and its presenter call start
				// from there rather than from the UI thread.
				if(!SPUtils.getInstance().getSavePass()){
					startActivity(new Intent(context,ActivityLogin.class));
					finish();
				}else{
					login();
				}
			}
		}).start();
	}
	@Override
	public int getLayoutId() {
		return R.layout.act_start_lay;
	}

	private void login() {
		// The saved bean is cast to LoginRequestBean, so SPUtils must have stored it as that type.
		LoginRequestBean request = (LoginRequestBean) SPUtils.getInstance().getLoginBean();
		presenterActLogin.login(request, context);
	}

	@Override
	public void loginSuccess(LoginResponseBean result) {
		if (result.message.equals("ok")) {
			// The log entry is sent before this screen finishes. Its callbacks may arrive after
			// finish(), and they only touch isAdd and the presenter.
			addMchCaLog();
			startActivity(new Intent(context,ActivityHome.class));
			finish();
		} else {
			T.showShort(result.info.toString(), context, false);
			// A refused saved login falls back to the manual login screen, as loginFaild does.
			startActivity(new Intent(context,ActivityLogin.class));
			finish();
		}
	}
	
	private void addMchCaLog(){

		MchCaLogRequestBean requestBean = new MchCaLogRequestBean();
        requestBean.setBizId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.bizId);
        requestBean.setMchId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
        L.wj("mchName :"+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName);
        requestBean.setMchName(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName);
        requestBean.setMchCaId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaNo);
        requestBean.setMchCaName(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName);
        requestBean.setOpType("1");

        // A login entry carries an empty pay type and a zero amount, unlike the entries sent by
        // the payment screens.
        requestBean.setPayType("");
        requestBean.setOpMoney("0");
        
        codePresenter.addMchCaLog(requestBean, context);
	}

	@Override
	public void loginFaild(String faild) {
		startActivity(new Intent(context,ActivityLogin.class));
		finish();
	}

	@Override
	public void showDialog() {

	}
	@Override
	public void hideDialog() {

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
		// A failed send is retried once, unless a "no" reply has already used up the single retry.
		if(!isAdd){
			addMchCaLog();
			isAdd = true;
		}
	}
}
