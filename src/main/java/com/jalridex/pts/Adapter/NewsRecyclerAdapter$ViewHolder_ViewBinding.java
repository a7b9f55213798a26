/*
 * Looks up each view of a news item row by id and stores it in the matching
 * NewsRecyclerAdapter.ViewHolder field. unbind later nulls every one of those fields and drops the
 * holder reference, so one binding object can be cleared exactly once.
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

public class NewsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewsRecyclerAdapter.ViewHolder target;

  @UiThread
  public NewsRecyclerAdapter$ViewHolder_ViewBinding(NewsRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Utils.findRequiredView throws an IllegalStateException naming the quoted field when the id
    // is not in the layout, so a missing view fails at bind time rather than later.
    target.mHeader = Utils.findRequiredView(source, R.id.Header, "field 'mHeader'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.Date, "field 'mDate'", TextView.class);
    target.mImageLayout = Utils.findRequiredView(source, R.id.ImageLayout, "field 'mImageLayout'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", RoundedImageView.class);
    target.mVideoTag = Utils.findRequiredView(source, R.id.VideoTag, "field 'mVideoTag'");
    target.mLine = Utils.findRequiredView(source, R.id.Line, "field 'mLine'");
    target.mEmpty = Utils.findRequiredView(source, R.id.Empty, "field 'mEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind hits the check above.
    this.target = null;

    target.mHeader = null;
    target.mTitle = null;
    target.mDate = null;
    target.mImageLayout = null;
    target.mImage = null;
    target.mVideoTag = null;
    target.mLine = null;
    target.mEmpty = null;
  }
}
