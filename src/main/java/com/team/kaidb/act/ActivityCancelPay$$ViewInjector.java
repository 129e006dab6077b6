/*
 * Binds ActivityCancelPay's views for ButterKnife. inject looks up the order-number input as a
 * required view and casts it into the target field, then gives the cancel and confirm buttons
 * debounced listeners that call cancel_click and ok_click. reset clears only the field.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityCancelPay$$ViewInjector<T extends ActivityCancelPay> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.labelInputView_no, "field 'labelInputView_no'");
    target.labelInputView_no = finder.castView(view, R.id.labelInputView_no, "field 'labelInputView_no'");
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'cancel_click'");
    // The debouncing listener ignores rapid repeat clicks, which keeps a double tap from calling
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancel_click(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.button_ok, "method 'ok_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.ok_click(
        );
      }
    });
  }

  @Override public void reset(T target) {
    target.labelInputView_no = null;
  }
}
