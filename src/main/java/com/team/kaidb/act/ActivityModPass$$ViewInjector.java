/*
 * Connects ActivityModPass to its layout. inject looks up each required view by id, casts it into
 * the matching field, and attaches debounced click listeners to the cancel and ok buttons, which
 * both call button_click with the clicked view. reset clears the four view fields again but leaves
 * the listeners on the buttons.
 */
package com.team.kaidb.act;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;
import com.team.kaidb.customview.LabelInputView;

public class ActivityModPass$$ViewInjector<T extends com.team.kaidb.act.ActivityModPass> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id used
    // here must exist in the target's layout.
    view = finder.findRequiredView(source, R.id.input_pass_01, "field 'labelInputView01'");
    target.labelInputView01 = (LabelInputView) finder.castView(view, R.id.input_pass_01, "field 'labelInputView01'");
    view = finder.findRequiredView(source, R.id.input_pass_02, "field 'labelInputView02'");
    target.labelInputView02 = (LabelInputView) finder.castView(view, R.id.input_pass_02, "field 'labelInputView02'");
    view = finder.findRequiredView(source, R.id.input_pass_03, "field 'labelInputView03'");
    target.labelInputView03 = (LabelInputView) finder.castView(view, R.id.input_pass_03, "field 'labelInputView03'");
    view = finder.findRequiredView(source, R.id.textView_user_name, "field 'tv_user_name'");
    target.tv_user_name = (TextView) finder.castView(view, R.id.textView_user_name, "field 'tv_user_name'");
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'button_click'");
    // Both buttons go to one handler, which tells them apart by view id. DebouncingOnClickListener
    // ignores a click that follows another too closely, so a double tap does not run button_click
    // twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_ok, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_click(p0);
        }
      });
  }

  /**
   * Only the view references are dropped here, so the target no longer holds the views after
   * reset.
   */
  @Override public void reset(T target) {
    target.labelInputView01 = null;
    target.labelInputView02 = null;
    target.labelInputView03 = null;
    target.tv_user_name = null;
  }
}
