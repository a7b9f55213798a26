/*
 * Binds the image and three text fields of the actor detail dialog and routes clicks on the back
 * button to its Back method. unbind nulls the fields and removes that click listener. backView is
 * kept only so the listener can be removed, and a second unbind throws because target is already
 * null.
 */
package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class ActorDetailDialog_ViewBinding implements Unbinder {
  private ActorDetailDialog target;

  private View backView;

  @UiThread
  public ActorDetailDialog_ViewBinding(final ActorDetailDialog target, View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.Name, "field 'mName'", TextView.class);
    target.mActor = Utils.findRequiredViewAsType(source, R.id.Actor, "field 'mActor'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.Desc, "field 'mDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on one another, so a fast
    // double tap calls Back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActorDetailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mName = null;
    target.mActor = null;
    target.mDesc = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
