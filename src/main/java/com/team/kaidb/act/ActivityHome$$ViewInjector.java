/*
 * Binds ActivityHome's six views for ButterKnife. inject resolves each id as a required view, so a
 * layout lacking any of them fails during injection with the quoted field name in the error, and
 * castView converts each view to the field's declared type. No click listeners are registered
 * here.
 */
package com.team.kaidb.act;

import android.view.View;

import butterknife.ButterKnife;

import com.team.kaidb.R;

public class ActivityHome$$ViewInjector<T extends ActivityHome> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_main_default, "field 'mDefaultBanner'");
    target.mDefaultBanner = finder.castView(view, R.id.banner_main_default, "field 'mDefaultBanner'");
    view = finder.findRequiredView(source, R.id.imageView_menu_img, "field 'imgMenu'");
    target.imgMenu = finder.castView(view, R.id.imageView_menu_img, "field 'imgMenu'");
    view = finder.findRequiredView(source, R.id.textView_user_company, "field 'tv_user_company'");
    target.tv_user_company = finder.castView(view, R.id.textView_user_company, "field 'tv_user_company'");
    view = finder.findRequiredView(source, R.id.textView_user_id, "field 'tv__user_id'");
    target.tv__user_id = finder.castView(view, R.id.textView_user_id, "field 'tv__user_id'");
    view = finder.findRequiredView(source, R.id.textView_user_name, "field 'tv_user_name'");
    target.tv_user_name = finder.castView(view, R.id.textView_user_name, "field 'tv_user_name'");
    view = finder.findRequiredView(source, R.id.editText_value, "field 'tv_edit_text'");
    target.tv_edit_text = finder.castView(view, R.id.editText_value, "field 'tv_edit_text'");
  }

  /**
   * reset clears exactly the six fields that inject set and touches no listeners.
   */
  @Override public void reset(T target) {
    target.mDefaultBanner = null;
    target.imgMenu = null;
    target.tv_user_company = null;
    target.tv__user_id = null;
    target.tv_user_name = null;
    target.tv_edit_text = null;
  }
}
