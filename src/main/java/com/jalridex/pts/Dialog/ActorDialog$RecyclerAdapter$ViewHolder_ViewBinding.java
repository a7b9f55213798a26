/*
 * Assigns the image, name and part views of one actor grid cell to the holder's fields, and nulls
 * them on unbind. Each lookup throws if its id is absent from the cell layout. Calling unbind a
 * second time throws because target is then null.
 */
package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.pts.R;

public class ActorDialog$RecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActorDialog.RecyclerAdapter.ViewHolder target;

  @UiThread
  public ActorDialog$RecyclerAdapter$ViewHolder_ViewBinding(ActorDialog.RecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.Name, "field 'mName'", TextView.class);
    target.mActor = Utils.findRequiredViewAsType(source, R.id.Actor, "field 'mActor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActorDialog.RecyclerAdapter.ViewHolder target = this.target;
    // A null target marks this binding as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mName = null;
    target.mActor = null;
  }
}
