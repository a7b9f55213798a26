/*
 * Binds the two views of one sticker-list row into its ViewHolder and clears them again. The
 * constructor finds the Image and Selected views by id and stores them in the holder. unbind nulls
 * both fields and may run once per binding.
 */
package com.jalridex.pts.Fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.pts.R;

public class WowCameraFragment$RecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public WowCameraFragment$RecyclerAdapter$ViewHolder_ViewBinding(WowCameraFragment.RecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
    target.mSelected = Utils.findRequiredView(source, R.id.Selected, "field 'mSelected'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WowCameraFragment.RecyclerAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mSelected = null;
  }

  private WowCameraFragment.RecyclerAdapter.ViewHolder target;
}
