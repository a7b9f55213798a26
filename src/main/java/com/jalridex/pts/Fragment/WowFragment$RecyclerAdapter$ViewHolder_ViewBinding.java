package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.pts.R;

/**
 * Fills the module row holder's image and title fields; unbind clears them.
 */
public class WowFragment$RecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WowFragment.RecyclerAdapter.ViewHolder target;

  @UiThread
  public WowFragment$RecyclerAdapter$ViewHolder_ViewBinding(WowFragment.RecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Image must be a SimpleDraweeView in the row layout, or this cast throws; a missing id throws
    // too.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WowFragment.RecyclerAdapter.ViewHolder target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the holder drop the row's views.
    target.mImage = null;
    target.mTitle = null;
  }
}
