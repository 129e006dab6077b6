/*
 * Compound view that inflates label_input_view, a label TextView with an EditText, into this
 * LinearLayout, then fills label and hint from XML attributes. The constructor inflates first,
 * then calls initView to find the two children, then loadParams, which writes into those children
 * and so must run after initView. KeyBoardView reads getText to check a card number.
 */
package com.team.kaidb.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.team.kaidb.R;

/**
 * 输入框
 */
public class LabelInputView extends LinearLayout {

    private TextView tv_label;
    private EditText et_input;

    /**
     * Inflates the layout through the attrs constructor, with no attributes.
     */
    public LabelInputView(Context context) {
        this(context, null);
    }

    public LabelInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root discards the layout root's own params; the MATCH_PARENT
        // params given here replace them.
        addView(View.inflate(context, R.layout.label_input_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initView();
        loadParams(attrs);
    }

    private void initView() {
        tv_label = (TextView) findViewById(R.id.textView_label);
        et_input = (EditText) findViewById(R.id.editText_input);
    }

    private void loadParams(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LabelInputView);
        // Indexes 0 and 1 are positions in the LabelInputView styleable array. A missing attribute
        // returns null and leaves the layout's text unchanged.
        String label = ta.getString(0);
        if (label != null) {
            tv_label.setText(label);
        }
        String hint = ta.getString(1);
        if (hint != null) {
            et_input.setHint(hint);
        }
        // Returns the TypedArray to the system, so it must not be read after this line.
        ta.recycle(); //此处对ta进行重用
    }

    public void setLabelClickListener(OnClickListener onClickListener) {
        tv_label.setOnClickListener(onClickListener);
    }

    public void setInputType(int inputType) {
        et_input.setInputType(inputType);
    }

    public EditText getEditText() {
        return et_input;
    }

    public String getText() {
        return et_input.getText().toString();
    }

    public void setText(String text) {
        // Concatenating with an empty string makes a null argument show as the text null instead
        // of throwing.
        et_input.setText("" + text);
    }
}
