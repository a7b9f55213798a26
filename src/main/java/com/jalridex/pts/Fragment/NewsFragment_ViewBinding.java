/*
 * Fills NewsFragment's four bound view fields from the inflated layout when it is constructed,
 * which ButterKnife.bind in onCreateView triggers. Utils.findRequiredView fails if any id is
 * missing. unbind nulls the fields and may run only once.
 */
package com.jalridex.pts.Fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.MaterialTab.MaterialTabHost;
import com.jalridex.pts.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.mHeadNewsViewPager = Utils.findRequiredViewAsType(source, R.id.HeadNewsViewPager, "field 'mHeadNewsViewPager'", ViewPager.class);
    target.mNavigationBar = Utils.findRequiredView(source, R.id.NavigationBar, "field 'mNavigationBar'");
    target.mMaterialTabHost = Utils.findRequiredViewAsType(source, R.id.MaterialTabHost, "field 'mMaterialTabHost'", MaterialTabHost.class);
    target.mNewsViewPager = Utils.findRequiredViewAsType(source, R.id.NewsViewPager, "field 'mNewsViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadNewsViewPager = null;
    target.mNavigationBar = null;
    target.mMaterialTabHost = null;
    target.mNewsViewPager = null;
  }
}
