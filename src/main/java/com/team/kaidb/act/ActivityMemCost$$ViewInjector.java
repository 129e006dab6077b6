/*
 * Binds ActivityMemCost's card-number, amount and password inputs to its fields and routes the
 * back, confirm and scan views to button_click. inject looks up and casts each view by id, then
 * attaches a debouncing click listener that passes the clicked view on. reset nulls the three
 * fields but leaves the listeners in place.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.team.kaidb.R;

public class ActivityMemCost$$ViewInjector<T extends com.team.kaidb.act.ActivityMemCost> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // The quoted text only labels the error raised when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.input_no_cost, "field 'label_no_cost'");
    target.label_no_cost = finder.castView(view, R.id.input_no_cost, "field 'label_no_cost'");
    view = finder.findRequiredView(source, R.id.input_total_cost, "field 'label_total_cost'");
    target.label_total_cost = finder.castView(view, R.id.input_total_cost, "field 'label_total_cost'");
    view = finder.findRequiredView(source, R.id.input_pass_cost, "field 'label_pass_cost'");
    target.label_pass_cost = finder.castView(view, R.id.input_pass_cost, "field 'label_pass_cost'");
    // All three listeners call the same method; button_click tells them apart by the view's id.
    view = finder.findRequiredView(source, R.id.button_back, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.button_click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_ok, "method 'button_click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.button_click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.textView_sao, "method 'button_click'");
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
   * Only the fields are cleared; the click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.label_no_cost = null;
    target.label_total_cost = null;
    target.label_pass_cost = null;
  }
}
