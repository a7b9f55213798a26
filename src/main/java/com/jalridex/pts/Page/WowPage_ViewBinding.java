/*
 * Attaches a WowPage to its layout by finding the required image and text views and storing them
 * in mImage and mText; unbind clears both fields and throws IllegalStateException on a second
 * call, since target is set to null on the first.
 */
package com.jalridex.pts.Page;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.pts.R;

public class WowPage_ViewBinding implements Unbinder {
  private WowPage target;

  @UiThread
  public WowPage_ViewBinding(WowPage target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.Text, "field 'mText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WowPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mText = null;
  }
}
