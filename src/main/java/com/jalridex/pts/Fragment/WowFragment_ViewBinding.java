package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

/**
 * Binds the navigation bar and the module list from the inflated layout onto the fragment's fields.
 */
public class WowFragment_ViewBinding implements Unbinder {
  private WowFragment target;

  /**
   * Both views are required; a layout missing either id makes this throw.
   */
  @UiThread
  public WowFragment_ViewBinding(WowFragment target, View source) {
    this.target = target;

    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.NavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WowFragment target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment drop the views.
    target.mNavigationBar = null;
    target.mRecyclerView = null;
  }
}
