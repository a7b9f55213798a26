/*
 * Connects a VideoDetailFragment to its inflated layout. The constructor fills eight view fields
 * and routes taps on Back to the fragment's Back method. unbind nulls those fields and detaches
 * the listener.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jalridex.pts.R;

public class VideoDetailFragment_ViewBinding implements Unbinder {
  private VideoDetailFragment target;

  private View viewBack;

  @UiThread
  public VideoDetailFragment_ViewBinding(final VideoDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mTopLayout = Utils.findRequiredView(source, R.id.TopLayout, "field 'mTopLayout'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    // Back is both a field and a click target, so it is looked up once as a plain View, cast for
    // mBack, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.Back, "field 'mBack' and method 'Back'");
    target.mBack = Utils.castView(view, R.id.Back, "field 'mBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Back();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.Total, "field 'mTotal'", TextView.class);
    target.mLastUpdate = Utils.findRequiredViewAsType(source, R.id.LastUpdate, "field 'mLastUpdate'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // mAdView must be an AdView, and the fragment's pause, resume and destroy calls go to this
    // instance.
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.AdView, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every bound field is null, the state that the fragment's checks on mAdView,
    // mTotal and mRecyclerView handle.
    target.mTopLayout = null;
    target.mImage = null;
    target.mBack = null;
    target.mTitle = null;
    target.mTotal = null;
    target.mLastUpdate = null;
    target.mRecyclerView = null;
    target.mAdView = null;

    // The listener captures the fragment, so it is removed before the view is released.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
