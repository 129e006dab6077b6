/*
 * Drives an on-screen amount keypad built from an activity's existing views and starts payments
 * from it. Number keys edit resValue, which holds the amount as decimal text, and each click ends
 * by copying that text into et_value. Column keys check the channel switches in KDBApplication,
 * then show the demo dialog, open ActivityMemCost, finish the activity, or fill beanWX and call
 * presenter.payWX. Replies arrive through paySuccess and payFaild, the IPayView methods handed to
 * the presenter at construction. Those methods re-enable the payment keys and, on success, open
 * the QR code screen for the current style. Callers construct it after the layout is set and then
 * call initViews; in Style_PAY they also call setLabelInputViewCard before WeChat is used.
 */
package com.team.kaidb.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.kaidb.R;
import com.team.kaidb.act.Activity2CodeHome;
import com.team.kaidb.act.Activity2CodePay;
import com.team.kaidb.act.ActivityMemCost;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.PayRequestBean1;
import com.team.kaidb.bean.response.PayResponseBean;
import com.team.kaidb.presenter.PayPresenter;
import com.team.kaidb.presenter.impl.PayPresenterImpl;
import com.team.kaidb.ui.IPayView;
import com.team.kaidb.utils.CheckUtil;
import com.team.kaidb.utils.OrderObj;
import com.team.kaidb.utils.T;

public class KeyBoardView implements IPayView {

    /**
     * 微信
     */
    PayRequestBean1 beanWX = new PayRequestBean1();
    PayPresenter presenter;
    /**
     * 演示版本的联系电话
     */
    public static final String PHONE_CODE ="4000000000";
    /**
     * Set by initViews. It decides whether WeChat payment needs a card number, which order number
     * generator is used, and which QR screen paySuccess opens.
     */
    private int mStyle = Style_HOME;  //首页: 主要区别在手动输入卡号时的界面显示以及支付
    public static final int Style_HOME = 1;
    public static final int Style_PAY = 2;
    /**
     * The amount typed so far, as text with at most one point and two decimals. After initViews it
     * is never left empty, so the parsing and charAt(0) calls below always find a character.
     */
    private StringBuilder resValue = new StringBuilder();
    /**
     * 输入框显示
     */
    EditText et_value;
    /**
     * 数字
     */
    TextView tv_number_0, tv_number_1, tv_number_2, tv_number_3, tv_number_4, tv_number_5, tv_number_6, tv_number_7, tv_number_8, tv_number_9, tv_number_dot, tv_number_del;
    /**
     * 微信支付
     */
    ImageView tv_number_col1;
    /**
     * 支付宝
     */
    ImageView tv_number_col2;
    /**
     * 银联
     */
    ImageView tv_number_col3;
    /**
     * MiniCal
     */
    ImageView tv_number_col4_2;
    /**
     * Cancel
     */
    TextView tv_number_col4_1;

    Activity activity;
    Context context;
    /**
     * 卡号输入框
     */
    LabelInputView labelInputViewCard;

    /**
     * Finds every key view in the activity's current layout, so the activity must already have set
     * its content view. TYPE_NULL keeps the system keyboard from opening, so only these keys
     * change the amount.
     */
    public KeyBoardView(Activity activity) {
        this.activity = activity;
        context = activity;
        presenter = new PayPresenterImpl(this);
        et_value = (EditText) activity.findViewById(R.id.editText_value);
        et_value.setInputType(InputType.TYPE_NULL);

        tv_number_0 = (TextView) activity.findViewById(R.id.textView_number_0);
        tv_number_1 = (TextView) activity.findViewById(R.id.textView_number_1);
        tv_number_2 = (TextView) activity.findViewById(R.id.textView_number_2);
        tv_number_3 = (TextView) activity.findViewById(R.id.textView_number_3);
        tv_number_4 = (TextView) activity.findViewById(R.id.textView_number_4);
        tv_number_5 = (TextView) activity.findViewById(R.id.textView_number_5);
        tv_number_6 = (TextView) activity.findViewById(R.id.textView_number_6);
        tv_number_7 = (TextView) activity.findViewById(R.id.textView_number_7);
        tv_number_8 = (TextView) activity.findViewById(R.id.textView_number_8);
        tv_number_9 = (TextView) activity.findViewById(R.id.textView_number_9);
        tv_number_dot = (TextView) activity.findViewById(R.id.textView_number_dot);
        tv_number_del = (TextView) activity.findViewById(R.id.textView_number_del);

        tv_number_col1 = (ImageView) activity.findViewById(R.id.textView_col01);
        tv_number_col2 = (ImageView) activity.findViewById(R.id.textView_col02);
        tv_number_col3 = (ImageView) activity.findViewById(R.id.textView_col03);
        tv_number_col4_1 = (TextView) activity.findViewById(R.id.textView_col04_1);
        tv_number_col4_2 = (ImageView) activity.findViewById(R.id.textView_col04_2);

    }

    /**
     * Must be called before WeChat payment in Style_PAY, because the click handler and paySuccess
     * both read the card number from this view.
     */
    public void setLabelInputViewCard(LabelInputView labelInputViewCard) {
        this.labelInputViewCard = labelInputViewCard;
    }

    /**
     * 初始化数据
     */
    public void initViews(int style) {
        mStyle = style;
        // Seeds the empty buffer with 0, so the digit branch always finds a first character to
        // test.
        resValue.append(NumKeys.Num0);
        // Home style shows the MiniCal key in the fourth column; pay style hides it and shows
        // Cancel instead.
        if (style == Style_HOME) {
            tv_number_col4_1.setVisibility(View.GONE);
            tv_number_col4_2.setVisibility(View.VISIBLE);
        } else { //此处为Cancel
            tv_number_col4_1.setVisibility(View.VISIBLE);
            tv_number_col4_2.setVisibility(View.GONE);
        }
        // Each key gets its own listener instance, but all of them run the same switch on the view
        // id.
        tv_number_0.setOnClickListener(new onNumSelectListener());
        tv_number_1.setOnClickListener(new onNumSelectListener());
        tv_number_2.setOnClickListener(new onNumSelectListener());
        tv_number_3.setOnClickListener(new onNumSelectListener());
        tv_number_4.setOnClickListener(new onNumSelectListener());
        tv_number_5.setOnClickListener(new onNumSelectListener());
        tv_number_6.setOnClickListener(new onNumSelectListener());
        tv_number_7.setOnClickListener(new onNumSelectListener());
        tv_number_8.setOnClickListener(new onNumSelectListener());
        tv_number_9.setOnClickListener(new onNumSelectListener());
        tv_number_dot.setOnClickListener(new onNumSelectListener());
        tv_number_del.setOnClickListener(new onNumSelectListener());
        // A long press on delete resets the amount to 0. Returning true consumes the event, so the
        // click handler's single-character delete does not also run.
        tv_number_del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resValue.delete(0, resValue.length());
                resValue.append(NumKeys.Num0);
                et_value.setText(resValue.toString());
                return true;
            }
        });

        tv_number_col1.setOnClickListener(new onNumSelectListener());
        tv_number_col2.setOnClickListener(new onNumSelectListener());
        tv_number_col3.setOnClickListener(new onNumSelectListener());
        tv_number_col4_1.setOnClickListener(new onNumSelectListener());
        tv_number_col4_2.setOnClickListener(new onNumSelectListener());

        // Each tag is the char that key appends, and the handler reads it back with getTag. Delete
        // and the column keys carry no tag and are handled by their id.
        tv_number_0.setTag(NumKeys.Num0);
        tv_number_1.setTag(NumKeys.Num1);
        tv_number_2.setTag(NumKeys.Num2);
        tv_number_3.setTag(NumKeys.Num3);
        tv_number_4.setTag(NumKeys.Num4);
        tv_number_5.setTag(NumKeys.Num5);
        tv_number_6.setTag(NumKeys.Num6);
        tv_number_7.setTag(NumKeys.Num7);
        tv_number_8.setTag(NumKeys.Num8);
        tv_number_9.setTag(NumKeys.Num9);
        tv_number_dot.setTag(NumKeys.Numdot);
    }

    /**
     * Puts the buffer and the display back to the single character 0, the same state initViews
     * leaves.
     */
    public void clear() {
        resValue.delete(0, resValue.length());
        resValue.append(NumKeys.Num0);
        et_value.setText(NumKeys.Num0 + "");
    }

    /**
     * Shown when a channel is not open or not wired up. The negative button starts a CALL intent
     * to PHONE_CODE, which needs the phone call permission; the positive button only dismisses the
     * dialog.
     */
    private void demoDialog() {

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + PHONE_CODE));
                activity.startActivity(phoneIntent);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("演示版本，请联系" + PHONE_CODE + "注册开通。");
        builder.setPositiveButton("稍后再说", null);
        builder.setNegativeButton("注册开通", ocl);
        builder.show();
    }

    /**
     * True when the amount parses to zero; "0", "0." and "0.00" all count.
     */
    private boolean checkZero() {
        if (new Float(resValue.toString()) == 0f ||(resValue.length() == 1 && resValue.toString().equals("0"))) {
            return true;
        }
        return false;
    }

    /**
     * Parses the buffer. Before initViews the buffer is empty, and parsing then throws
     * NumberFormatException.
     */
    public float getResValue() {
        return Float.parseFloat(resValue.toString());
    }

    /**
     * Handles every key. Column keys act by view id, number keys edit resValue by their tag, and
     * any branch that does not return ends with the display refresh at the bottom.
     */
    class onNumSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_col01:  //1
                    //微信支付
                    if (KDBApplication.getInstance().openWX()) {
                        tv_number_col1.setClickable(false);
                        if (!checkZero()) {
                            CheckUtil.type = CheckUtil.Type_wx;
                            float payMoney = new Float(resValue.toString());
                            // The merchant ids come from the stored login reply; concatenating
                            // with an empty string turns a null id into the text null.
                            beanWX.setWeiXinMchId("" + KDBApplication.getInstance().getLoginResponseBean().mchCa.weiXinMchId);
                            beanWX.setPayMoney("" + payMoney);
                            beanWX.setMchCaId("" + KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
                            // Home style pays at once. Pay style first needs a card number, and
                            // the two styles take order numbers from different OrderObj
                            // generators.
                            if (mStyle == Style_HOME) {
                                beanWX.setMchOrderNo("" + OrderObj.calculateOrderNoWX1());
                                presenter.payWX(beanWX, context);
                            } else {
                                // With a blank card number, the handler warns, re-enables the key
                                // and returns, which skips the display refresh.
                                if (TextUtils.isEmpty(labelInputViewCard.getText().toString().trim())) {
                                    T.showShort("卡号不能为空", context, false);
                                    tv_number_col1.setClickable(true);
                                    return;
                                }
                                beanWX.setMchOrderNo("" + OrderObj.calculateOrderNoWX2());
                                presenter.payWX(beanWX, context);
                            }
                        } else {
                            T.showShort("支付金额不能为0", context, false);
                            tv_number_col1.setClickable(true);
                        }
                    } else {
                        demoDialog();
                    }
                    break;
                case R.id.textView_col02://支付宝
                    // Alipay records the channel type when open, but both paths only show the demo
                    // dialog and send no request.
                    if (KDBApplication.getInstance().openAli()) {
                        CheckUtil.type = CheckUtil.Type_ali;
                        demoDialog();
                    } else {
                        demoDialog();
                    }

                    break;
                case R.id.textView_col03://银联
                    // UnionPay records the type only for a non-zero amount, and both paths end in
                    // the demo dialog.
                    if (KDBApplication.getInstance().openUnion()) {
                        tv_number_col1.setClickable(false);
                        if (!checkZero()) {
                            CheckUtil.type = CheckUtil.Type_yl;
                        } else {
                            T.showShort("支付金额不能为0", context, false);
                        }
                        // No request goes out: the WeChat key is usable again.
                        tv_number_col1.setClickable(true);
                        demoDialog();
                    } else {
                        demoDialog();
                    }
                    break;
                case R.id.textView_col04_1://CANCEL
                    // Cancel is visible only in pay style, and it closes the hosting activity.
                    activity.finish();
                    break;
                case R.id.textView_col04_2://Minical
                    // Passes the amount as the string extra total; for example, the buffer 12.
                    // becomes 12.0.
                    if (KDBApplication.getInstance().openMC()) {
                        if (!checkZero()) {
                            Intent mIntent = new Intent(context, ActivityMemCost.class);
                            float payMoney = new Float(resValue.toString());
                            mIntent.putExtra("total", payMoney + "");
                            context.startActivity(mIntent);
                        } else {
                            T.showShort("支付金额不能为0", context, false);
                            tv_number_col1.setClickable(true);
                        }
                    } else {
                        demoDialog();
                    }
                    break;
                case R.id.textView_number_del:
                    // Removing the last character can empty the buffer; the check below turns an
                    // empty buffer back into 0.
                    if (resValue.length() > 0)
                        resValue.deleteCharAt(resValue.length() - 1);
                    break;
                case R.id.textView_number_dot:
                    // A point is appended only once. On an empty buffer it is written as 0.
                    // instead.
                    if (resValue.length() > 0) {
                        if (resValue.indexOf(v.getTag().toString()) == -1) {
                            resValue.append(v.getTag());
                        }

                    } else
                        resValue.append(NumKeys.Num0).append(v.getTag());
                    break;
                default:
                    // Before a point, a lone leading 0 is replaced, so 0 then 7 gives 7. After a
                    // point, a digit is taken only while fewer than two decimals exist: 12.3 has
                    // length 4 and the point at 2, and 4-2=2<3, so it becomes 12.34; at 12.34,
                    // 5-2=3 and the next digit is ignored.
                    if (resValue.indexOf(".") == -1) {
                        if (resValue.charAt(0) == NumKeys.Num0) {
                            resValue.deleteCharAt(0);
                        }
                        resValue.append(v.getTag());
                    } else {
                        if (resValue.length() - resValue.indexOf(".") < 3) {
                            resValue.append(v.getTag());
                        }
                    }
                    break;
            }
            // Restores the non-empty rule after a delete, so charAt(0) in the digit branch always
            // has a character.
            if (resValue.length() == 0)
                resValue.append(NumKeys.Num0);
            et_value.setText(resValue.toString());
        }

    }

    /**
     * 支付成功
     */
    @Override
    public void paySuccess(PayResponseBean result) {
        // Re-enables the keys first, so the user can retry whatever the reply says.
        tv_number_col1.setClickable(true);
        tv_number_col2.setClickable(true);
        // A message of ok opens the QR screen for the current style. It passes the amount as a
        // float extra, the code_url and the order number read back from beanWX, which is reused
        // across presses. Any other message shows result.info.
        if (result.message.equals("ok")) {
            if (mStyle == Style_HOME) {
                Intent mIntent = new Intent(context, Activity2CodeHome.class);
                float cost_value = new Float(resValue.toString());
                // An empty code_url shows a warning and opens nothing.
                if (TextUtils.isEmpty(result.code_url)) {
                    T.showShort("获取数据为空", context, false);
                    return;
                }
                mIntent.putExtra("total", cost_value);
                mIntent.putExtra("imageUrl", result.code_url);
                mIntent.putExtra("mchOrderNo", beanWX.getMchOrderNo());
                context.startActivity(mIntent);
            } else if (mStyle == Style_PAY) {
                Intent mIntent = new Intent(context, Activity2CodePay.class);
                float cost_value = new Float(resValue.toString());
                if (TextUtils.isEmpty(result.code_url)) {
                    T.showShort("获取数据为空", context, false);
                    return;
                }
                // Pay style also passes the card number typed into labelInputViewCard.
                mIntent.putExtra("cardNo", labelInputViewCard.getText().toString());
                mIntent.putExtra("total", cost_value);
                mIntent.putExtra("imageUrl", result.code_url);
                mIntent.putExtra("mchOrderNo", beanWX.getMchOrderNo());
                context.startActivity(mIntent);
            }
        } else {
            T.showShort(result.info.toString(), context, false);
        }
    }

    /**
     * 支付失败
     */
    @Override
    public void payFaild(String errorMsg) {
        // Re-enables the payment keys and shows a generic failure toast; errorMsg itself is not
        // displayed.
        tv_number_col1.setClickable(true);
        tv_number_col2.setClickable(true);
        T.showShort("失败", context, false);

    }

    /**
     * The loading dialog callbacks are empty, so no progress indicator appears while a request
     * runs.
     */
    @Override
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }
}
