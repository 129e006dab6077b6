/*
 * Binds ActivityLogin's layout views to its fields and sends clicks on three views to one handler.
 * inject finds each view by id, casts it and stores it in the target's package-private field. It
 * then gives the login button, the exit button and the test-login text one
 * DebouncingOnClickListener each, and all three call button_click with the clicked view. reset
 * clears the four view fields but leaves the click listeners on the views.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityLogin$$ViewInjector<T extends com.team.kaidb.act.ActivityLogin> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.input_user_no, "field 'labelInputView_no'");
    target.labelInputView_no = finder.castView(view, R.id.input_user_no, "field 'labelInputView_no'");
    view = finder.findRequiredView(source, R.id.input_user_name, "field 'labelInputView_name'");
    target.labelInputView_name = finder.castView(view, R.id.input_user_name, "field 'labelInputView_name'");
    view = finder.findRequiredView(source, R.id.input_user_pass, "field 'labelInputView_pass'");
    target.labelInputView_pass = finder.castView(view, R.id.input_user_pass, "field 'labelInputView_pass'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.checkBox, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.button_login, "method 'button_click'");
    // Each listener forwards the clicked view, so button_click can tell the three sources apart by
    // id; the debouncing base class drops repeat clicks that come in before the first is handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.button_click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_exit, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.button_click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.textView_login_test, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.button_click(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the views keep their listeners, which still hold the target.
   */
  @Override public void reset(T target) {
    target.labelInputView_no = null;
    target.labelInputView_name = null;
    target.labelInputView_pass = null;
    target.mCheckBox = null;
  }
}
