/*
 * Binds four views of Activity2CodePay's layout to its fields and wires the back and share buttons
 * to its button_click method. inject needs the target's content view to exist, since each lookup
 * must find its view; reset clears the fields again.
 */
package com.team.kaidb.act;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class Activity2CodePay$$ViewInjector<T extends com.team.kaidb.act.Activity2CodePay> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null, and the quoted text names the field or
        // method in that failure, so a layout lacking one of these ids stops binding there.
        view = finder.findRequiredView(source, R.id.textView_cost_value, "field 'tv_cost_value'");
        target.tv_cost_value = finder.castView(view, R.id.textView_cost_value, "field 'tv_cost_value'");
        view = finder.findRequiredView(source, R.id.textView_label, "field 'tv_label'");
        target.tv_label = finder.castView(view, R.id.textView_label, "field 'tv_label'");
        view = finder.findRequiredView(source, R.id.image_qr, "field 'img_QR'");
        target.img_QR = finder.castView(view, R.id.image_qr, "field 'img_QR'");
        view = finder.findRequiredView(source, R.id.imageView, "field 'img_logo'");
        target.img_logo = finder.castView(view, R.id.imageView, "field 'img_logo'");
        view = finder.findRequiredView(source, R.id.button_back, "method 'button_click'");
        // One handler serves both buttons, and the debouncing wrapper drops rapid repeat clicks
        // before they reach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.button_click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.button_share, "method 'button_click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.button_click(p0);
            }
        });
    }

    @Override
    public void reset(T target) {
        // Only the view fields are nulled; the listeners attached in inject remain on the buttons.
        target.tv_cost_value = null;
        target.tv_label = null;
        target.img_QR = null;
        target.img_logo = null;
    }
}
