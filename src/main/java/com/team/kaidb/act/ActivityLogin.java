/*
 * Login screen that reads a merchant CA number, merchant id and password, sends them through
 * LoginPresenterImpl and, on an "ok" reply, records a login log entry through CodePresenter before
 * opening ActivityHome. Credentials stored in SPUtils fill the fields on create, but the password
 * is restored only when the save-password flag is set. The presenters report back through
 * loginSuccess/loginFaild, showDialog/hideDialog and addMchCaLogSuccess/addMchCaLogFaild. The
 * isAdd flag is shared by both log callbacks and caps the log request at one resend.
 */
package com.team.kaidb.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import butterknife.InjectView;
import butterknife.OnClick;

import com.belnofen.utils.L;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.LoginRequestBean;
import com.team.kaidb.bean.request.MchCaLogRequestBean;
import com.team.kaidb.bean.response.LoginResponseBean;
import com.team.kaidb.bean.response.MchCaLogResponseBean;
import com.team.kaidb.customview.LabelInputView;
import com.team.kaidb.presenter.CodePresenter;
import com.team.kaidb.presenter.impl.CodePrenseterImpl;
import com.team.kaidb.presenter.impl.LoginPresenterImpl;
import com.team.kaidb.ui.ICodeView;
import com.team.kaidb.ui.IViewLogin;
import com.team.kaidb.utils.CheckUtil;
import com.team.kaidb.utils.SPUtils;
import com.team.kaidb.utils.T;

/**
 * 登录页
 */
public class ActivityLogin extends BaseActivity implements IViewLogin, ICodeView {
    /**
     * Both presenters are created in onCreate and get this activity as the view they call back.
     */
    private LoginPresenterImpl presenterActLogin;
    private CodePresenter codePresenter;
    @InjectView(R.id.input_user_no)
    LabelInputView labelInputView_no;
    @InjectView(R.id.input_user_name)
    LabelInputView labelInputView_name;
    @InjectView(R.id.input_user_pass)
    LabelInputView labelInputView_pass;
    @InjectView(R.id.checkBox)
    CheckBox mCheckBox;
    /**
     * Created by showDialog, so hideDialog assumes showDialog ran first.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterActLogin = new LoginPresenterImpl(this);
        codePresenter = new CodePrenseterImpl(this);
        // setDefault uses the injected views, so they must be bound by this point.
        setDefault();
    }

    /**
     * Fills the number and name fields whenever a login bean is stored, and the password only when
     * the save-password flag is also set. String concatenation turns a null id into the text
     * "null".
     */
    private void setDefault() {
        labelInputView_name.setInputType(InputType.TYPE_CLASS_TEXT);//普通的字符
        labelInputView_no.setInputType(InputType.TYPE_CLASS_NUMBER);//普通数字
        LoginRequestBean bean = (LoginRequestBean) SPUtils.getInstance().getLoginBean();
        if (bean != null) {
            labelInputView_no.setText(bean.getMchCaNo() + "");
            labelInputView_name.setText(bean.getMchId() + "");
        }
        // The checkbox mirrors the stored flag; onDestroy writes it back.
        mCheckBox.setChecked(SPUtils.getInstance().getSavePass());
        if (bean != null && SPUtils.getInstance().getSavePass()) {
            labelInputView_no.setText(bean.getMchCaNo() + "");
            labelInputView_name.setText(bean.getMchId() + "");
            labelInputView_pass.setText(bean.getPassword());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_login_lay;
    }

    /**
     * Only the three bound ids reach this switch; any other id does nothing.
     */
    @OnClick({R.id.button_login, R.id.button_exit, R.id.textView_login_test})
    void button_click(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                login(false);
                break;
            case R.id.button_exit:
                finish();
                break;
            case R.id.textView_login_test:
                testLogin();
                break;
        }
    }

    /**
     * Fills fixed test values and calls login(true), so the stored credentials and the save flag
     * stay untouched.
     */
    private void testLogin() {
        labelInputView_no.setText("TEST_MCH_CA_NO");
        labelInputView_name.setText("TEST_MCH_ID");
        labelInputView_pass.setText("TEST_PASSWORD");
        login(true);
    }

    /**
     * If any of the three fields is empty, it shows a toast and sends nothing. Otherwise the
     * request is built from the fields as typed.
     */
    private void login(boolean isTest) {
        if (CheckUtil.isEmpty(labelInputView_no) || CheckUtil.isEmpty(labelInputView_name) || CheckUtil.isEmpty(labelInputView_pass)) {
            T.showShort("不能为空", context, false);
        } else {
            LoginRequestBean requestBean = new LoginRequestBean();
            requestBean.setMchCaNo(labelInputView_no.getText());
            requestBean.setMchId(labelInputView_name.getText());
            requestBean.setPassword(labelInputView_pass.getText());
            // A real login stores the whole bean, password included, before the reply comes. The
            // checkbox only decides whether setDefault restores the password later.
            if (!isTest) {
                SPUtils.getInstance().setLoginBean(requestBean);
                SPUtils.getInstance().setSavePass(mCheckBox.isChecked());
            }
            presenterActLogin.login(requestBean, context);
        }
    }

    @Override
    public void loginSuccess(LoginResponseBean result) {
        // Only the message "ok" counts as success; any other message shows the server's info text
        // and keeps the screen open.
        if (result.message.equals("ok")) {
            addMchCaLog();
            T.showShort(result.message, context, false);
            startActivity(new Intent(context, ActivityHome.class));
            finish();
        } else {
            T.showShort(result.info.toString(), context, false);
        }
    }

    /**
     * Reads the merchant fields from the response held by KDBApplication. It logs operation type
     * "1", an empty pay type and money "0", and passes mchCaNo as the CA id. Each value goes
     * through string concatenation, so nulls become "null".
     */
    private void addMchCaLog() {
        MchCaLogRequestBean bean = new MchCaLogRequestBean();
        bean.setBizId(KDBApplication.getInstance().getLoginResponseBean().mchCa.bizId + "");
        bean.setMchId(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId + "");
        L.wj("mchName :" + KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName);
        bean.setMchName(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchName + "");

        bean.setMchCaId(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaNo + "");
        bean.setMchCaName(KDBApplication.getInstance().getLoginResponseBean().mchCa.mchCaName + "");
        bean.setOpType("1");
        bean.setPayType("");
        bean.setOpMoney("0");
        codePresenter.addMchCaLog(bean, context);
    }

    @Override
    public void loginFaild(String faild) {
        L.wj("失败:" + faild);
        T.showShort("登录失败", context, false);
    }

    @Override
    public void showDialog() {
        progressDialog = ProgressDialog.show(context, "登录中...", "请稍等...", true, false);
    }

    @Override
    public void hideDialog() {
        progressDialog.dismiss();
    }

    /**
     * Saves the checkbox state on every destroy, so ticking or clearing the box and then leaving
     * keeps the change even with no login.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPUtils.getInstance().setSavePass(mCheckBox.isChecked());
    }

    @Override
    public void addMchCaLogSuccess(MchCaLogResponseBean result) {
        // Only a "no" message shows the info and may resend; any other message is taken as
        // recorded.
        if (result.message.equals("no")) {
            T.showShort(result.info.toString(), context, false);
            // One retry, shared with the failure path
            if (isAdd == false) {
                addMchCaLog();
                isAdd = true;
            }
        }
    }

    /**
     * Starts false and is set true after the first resend. Nothing resets it, so one activity
     * instance resends the log at most once.
     */
    boolean isAdd = false;

    @Override
    public void addMchCaLogFaild(String faild) {
        if (isAdd == false) {
            addMchCaLog();
            isAdd = true;
        }
    }
}
