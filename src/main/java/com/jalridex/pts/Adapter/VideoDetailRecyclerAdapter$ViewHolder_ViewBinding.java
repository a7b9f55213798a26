/*
 * Fills the three views of a video item holder by id with type checks. unbind nulls them and the
 * holder reference, and throws if the binding was already cleared.
 */
package com.jalridex.pts.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class VideoDetailRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoDetailRecyclerAdapter.ViewHolder target;

  @UiThread
  public VideoDetailRecyclerAdapter$ViewHolder_ViewBinding(VideoDetailRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field when the id is missing
    // or the view has a different class.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.Date, "field 'mDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoDetailRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mDate = null;
  }
}
