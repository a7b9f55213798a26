/*
 * Connects MainActivity's bound fields and click methods to its views. The constructor looks each
 * view up under a root view, throws if an id is missing or has the wrong type, and attaches
 * debounced click listeners that call the matching tab method. It keeps the clicked views so
 * unbind can detach their listeners and clear every bound field. After unbind, the same instance
 * cannot be unbound again.
 */
package com.jalridex.pts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jalridex.olislibrary_v3.view.ViewFlipper.InVisibleViewFlipper;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null is what marks the bindings as already cleared.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View viewTabBarNews;
  private View viewTabBarProgram;
  private View viewTabBarVideo;
  private View viewTabBarWow;
  private View viewTabBarSetting;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field if the view is absent, so a layout without
    // R.id.Root fails at bind time.
    target.mRoot = Utils.findRequiredView(source, R.id.Root, "field 'mRoot'");
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.ViewFlipper, "field 'mViewFlipper'", InVisibleViewFlipper.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.AdView, "field 'mAdView'", AdView.class);
    view = Utils.findRequiredView(source, R.id.TabBarNews, "method 'TabBarNews'");
    viewTabBarNews = view;
    // A debouncing listener drops clicks that arrive before its posted reset runs, so a rapid
    // double tap calls TabBarNews once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.TabBarNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.TabBarProgram, "method 'TabBarProgram'");
    viewTabBarProgram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.TabBarProgram();
      }
    });
    view = Utils.findRequiredView(source, R.id.TabBarVideo, "method 'TabBarVideo'");
    viewTabBarVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.TabBarVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.TabBarWow, "method 'TabBarWow'");
    viewTabBarWow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.TabBarWow();
      }
    });
    view = Utils.findRequiredView(source, R.id.TabBarSetting, "method 'TabBarSetting'");
    viewTabBarSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.TabBarSetting();
      }
    });
    // Builds the list in annotation order; this order is the index showTab relies on. All five
    // views are required, so the list always holds five entries.
    target.TabBarList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.TabBarNews, "field 'TabBarList'"), 
        Utils.findRequiredView(source, R.id.TabBarProgram, "field 'TabBarList'"), 
        Utils.findRequiredView(source, R.id.TabBarVideo, "field 'TabBarList'"), 
        Utils.findRequiredView(source, R.id.TabBarWow, "field 'TabBarList'"), 
        Utils.findRequiredView(source, R.id.TabBarSetting, "field 'TabBarList'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mViewFlipper = null;
    target.mAdView = null;
    target.TabBarList = null;

    // Detaching the listeners stops the views from calling into a released activity.
    viewTabBarNews.setOnClickListener(null);
    viewTabBarNews = null;
    viewTabBarProgram.setOnClickListener(null);
    viewTabBarProgram = null;
    viewTabBarVideo.setOnClickListener(null);
    viewTabBarVideo = null;
    viewTabBarWow.setOnClickListener(null);
    viewTabBarWow = null;
    viewTabBarSetting.setOnClickListener(null);
    viewTabBarSetting = null;
  }
}
