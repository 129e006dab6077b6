/*
 * Binds ActivityMemRecharge's card input to labelInputViewCard and makes the scan text call
 * sao_click through a debouncing listener. reset clears only the field.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityMemRecharge$$ViewInjector<T extends com.team.kaidb.act.ActivityMemRecharge> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.labelInputView_card, "field 'labelInputViewCard'");
    target.labelInputViewCard = finder.castView(view, R.id.labelInputView_card, "field 'labelInputViewCard'");
    view = finder.findRequiredView(source, R.id.textView_sao, "method 'sao_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sao_click();
        }
      });
  }

  /**
   * The scan listener stays on its view after reset.
   */
  @Override public void reset(T target) {
    target.labelInputViewCard = null;
  }
}
