/*
 * Binds the six view fields of a video list row holder to views looked up by id in the row layout,
 * and nulls them again on unbind. The constructor must run before the holder reads any field.
 * unbind can run only once, because it clears target and a second call then throws.
 */
package com.jalridex.pts.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridex.pts.R;

public class VideoRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoRecyclerAdapter.ViewHolder target;

  @UiThread
  public VideoRecyclerAdapter$ViewHolder_ViewBinding(VideoRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if source lacks the id, so a row layout missing any of these views
    // fails as soon as it is bound.
    target.mHeader = Utils.findRequiredView(source, R.id.Header, "field 'mHeader'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", RoundedImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.Total, "field 'mTotal'", TextView.class);
    target.mLastUpdate = Utils.findRequiredViewAsType(source, R.id.LastUpdate, "field 'mLastUpdate'", TextView.class);
    target.mLine = Utils.findRequiredView(source, R.id.Line, "field 'mLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mImage = null;
    target.mTitle = null;
    target.mTotal = null;
    target.mLastUpdate = null;
    target.mLine = null;
  }
}
