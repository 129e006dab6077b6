/*
 * Result screen for a revocation attempt: it shows whatever text the TextLabel singleton holds,
 * which ActivityCancelPay sets to success or failure before starting it, and its button only
 * closes it.
 */
package com.team.kaidb.act;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.utils.TextLabel;

public class ActivityCancelSuccess extends BaseActivity {

    @InjectView(R.id.textView_label)
    TextView tv_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_label.setText(TextLabel.getInstance().getSuccessText());
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_cancel_success_lay;
    }

    @OnClick(R.id.button_cancel)
    void cancel_click(){
        finish();
    }

}
