/*
 * Binds ActivityOrderForm's single list field to the view with id listview in inject, failing if
 * that view is absent, and clears the field again in reset.
 */
package com.team.kaidb.act;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.team.kaidb.R;

public class ActivityOrderForm$$ViewInjector<T extends com.team.kaidb.act.ActivityOrderForm> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listview, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
