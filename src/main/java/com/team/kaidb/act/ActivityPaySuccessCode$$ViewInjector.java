/*
 * Connects ActivityPaySuccessCode to its layout. inject fills the three text fields and the image
 * field from required views looked up by id. It gives the back button a debounced listener that
 * calls the no-argument button_click. reset nulls the four view fields, while the listener stays
 * on the button.
 */
package com.team.kaidb.act;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityPaySuccessCode$$ViewInjector<T extends com.team.kaidb.act.ActivityPaySuccessCode> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_total, "field 'tv_total'");
    target.tv_total = (TextView) finder.castView(view, R.id.textView_total, "field 'tv_total'");
    view = finder.findRequiredView(source, R.id.textView_orderNo, "field 'tv_orderNo'");
    target.tv_orderNo = (TextView) finder.castView(view, R.id.textView_orderNo, "field 'tv_orderNo'");
    view = finder.findRequiredView(source, R.id.textView_label, "field 'tv_label'");
    target.tv_label = (TextView) finder.castView(view, R.id.textView_label, "field 'tv_label'");
    view = finder.findRequiredView(source, R.id.imageView, "field 'img'");
    target.img = (ImageView) finder.castView(view, R.id.imageView, "field 'img'");
    // The description names the handler, so a missing back button is reported against
    // button_click. The clicked view is not passed on because the handler takes no argument.
    view = finder.findRequiredView(source, R.id.button_back, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_click();
        }
      });
  }

  @Override public void reset(T target) {
    target.tv_total = null;
    target.tv_orderNo = null;
    target.tv_label = null;
    target.img = null;
  }
}
