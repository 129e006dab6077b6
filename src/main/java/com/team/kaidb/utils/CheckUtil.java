/*
 * Treats a view as empty unless it is an EditText or a LabelInputView holding text.
 */
package com.team.kaidb.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.team.kaidb.customview.LabelInputView;

public class CheckUtil {
    public static final int Type_ali = 0;
    public static final int Type_wx = 1;
    public static final int Type_yl = 2;
    /**
     * Mutable global selector holding one of the Type_ constants; it starts as Type_ali and is
     * shared by every caller.
     */
    public static int type = Type_ali;


    public static boolean isEmpty(View view) {
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            return TextUtils.isEmpty(et.getText());
        } else if (view instanceof LabelInputView) {
            LabelInputView lv = (LabelInputView) view;
            return TextUtils.isEmpty(lv.getText());
        }
        // Any other view type, and null (instanceof is false for null), counts as empty.
        return true;
    }
}
