/*
 * Binds four views from SearchEventActivity's layout to its fields through a ButterKnife Finder,
 * and reset clears those fields again. inject needs the views to exist already, since each lookup
 * that returns null throws IllegalStateException.
 */
package cn.zaldanix.hd.new_era.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import cn.zaldanix.hd.R;

public class SearchEventActivity$$ViewInjector {
  /**
   * Every lookup goes through findOptionalView and then throws on null itself, so all four views
   * are required. Fields assigned before a failing lookup stay set.
   */
  public static void inject(ButterKnife.Finder finder, final SearchEventActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.lvSearchHistory);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131034562' for field 'mLvSearchHistory' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.historyList = (ListView) view;
    view = finder.findOptionalView(source, R.id.rbtnKeyword);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131034564' for field 'mRbtnKeyword' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.keywordRadio = (RadioButton) view;
    view = finder.findOptionalView(source, R.id.rbtnLeaderName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131034565' for field 'mRbtnLeaderName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.leaderNameRadio = (RadioButton) view;
    view = finder.findOptionalView(source, R.id.rgTypeChooser);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131034563' for field 'mRgTypeChooser' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.typeChooser = (RadioGroup) view;
  }

  /**
   * Only the target's references are set to null. The views themselves are not touched.
   */
  public static void reset(SearchEventActivity target) {
    target.historyList = null;
    target.keywordRadio = null;
    target.leaderNameRadio = null;
    target.typeChooser = null;
  }
}
