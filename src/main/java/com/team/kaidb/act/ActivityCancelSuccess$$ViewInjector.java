/*
 * Binds ActivityCancelSuccess for ButterKnife: inject finds the required label view, casts it into
 * tv_label and gives the button a debounced listener that calls cancel_click; reset sets tv_label
 * back to null. A missing view makes findRequiredView fail, naming the field or method.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityCancelSuccess$$ViewInjector<T extends ActivityCancelSuccess> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_label, "field 'tv_label'");
    target.tv_label = finder.castView(view, R.id.textView_label, "field 'tv_label'");
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'cancel_click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancel_click(
        );
      }
    });
  }

  @Override public void reset(T target) {
    target.tv_label = null;
  }
}
