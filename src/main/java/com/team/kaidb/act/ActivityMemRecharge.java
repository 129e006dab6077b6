/*
 * Recharge screen whose card number is typed or scanned. In onCreate it builds a KeyBoardView in
 * Style_PAY and gives it the card field. The keyboard is cleared on each resume, and scan results
 * are written into the card field.
 */
package com.team.kaidb.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.customview.KeyBoardView;
import com.team.kaidb.customview.LabelInputView;

/**
 * 充值
 */
public class ActivityMemRecharge extends BaseActivity {
    @InjectView(R.id.labelInputView_card)
    LabelInputView labelInputViewCard;
    private KeyBoardView keyBoardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, because it needs labelInputViewCard bound.
        keyBoardView = new KeyBoardView(this);
        keyBoardView.initViews(KeyBoardView.Style_PAY);
        labelInputViewCard.setInputType(InputType.TYPE_CLASS_TEXT);//普通的字符
        keyBoardView.setLabelInputViewCard(labelInputViewCard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers onResume running without onCreate having set the keyboard.
        if (keyBoardView != null) {
            // onResume also runs right after onActivityResult when returning from the scanner, so
            // clear() runs after a scanned number has been placed in the card field.
            keyBoardView.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mem_pay_lay;
    }

    @OnClick(R.id.textView_sao)
    void sao_click() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan();
    }

    /**
     * Results not from the scanner make parseActivityResult return null and go to super. A
     * cancelled scan only shows a toast; otherwise the content fills the card field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                labelInputViewCard.setText("" + scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
