/*
 * Wires the camera screen's views and click handlers into a WowCameraFragment. The constructor
 * looks up each view by id and stores it in the fragment's matching field. For clickable views it
 * also keeps its own reference so that unbind can detach the listener. Clicks forward to the
 * fragment's CameraChang, CameraOval, Back, Share and Save methods, and unbind clears all fields
 * and listeners once.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;
import com.wonderkiln.camerakit.CameraView;
import com.xiaopo.flying.sticker.StickerView;

public class WowCameraFragment_ViewBinding implements Unbinder {
  @UiThread
  public WowCameraFragment_ViewBinding(final WowCameraFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the field and method given in the description
    // string if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.CameraChang, "field 'mCameraChang' and method 'CameraChang'");
    target.mCameraChang = view;
    mCameraChangView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the previous click
    // has been released on the main thread, so a rapid double tap gives one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CameraChang();
      }
    });
    // The typed lookups also check that the found view is of the given class.
    target.mCameraLayout = Utils.findRequiredViewAsType(source, R.id.CameraLayout, "field 'mCameraLayout'", RelativeLayout.class);
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.CameraView, "field 'mCameraView'", CameraView.class);
    target.mCameraImage = Utils.findRequiredViewAsType(source, R.id.CameraImage, "field 'mCameraImage'", ImageView.class);
    target.mStickerView = Utils.findRequiredViewAsType(source, R.id.StickerView, "field 'mStickerView'", StickerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.CameraOval, "field 'mCameraOval' and method 'CameraOval'");
    target.mCameraOval = view;
    mCameraOvalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CameraOval();
      }
    });
    target.mFuncLayout = Utils.findRequiredView(source, R.id.FuncLayout, "field 'mFuncLayout'");
    target.mWatermark = Utils.findRequiredViewAsType(source, R.id.Watermark, "field 'mWatermark'", ImageView.class);
    // Back and BackText have no fields on the fragment; they are looked up only to attach
    // listeners, and both call the same Back method.
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Back();
      }
    });
    view = Utils.findRequiredView(source, R.id.BackText, "method 'Back'");
    backTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Back();
      }
    });
    view = Utils.findRequiredView(source, R.id.Share, "method 'Share'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Share();
      }
    });
    view = Utils.findRequiredView(source, R.id.Save, "method 'Save'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WowCameraFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraChang = null;
    target.mCameraLayout = null;
    target.mCameraView = null;
    target.mCameraImage = null;
    target.mStickerView = null;
    target.mRecyclerView = null;
    target.mCameraOval = null;
    target.mFuncLayout = null;
    target.mWatermark = null;

    // Listeners are removed through the stored references, because the Back, BackText, Share and
    // Save views have no fragment fields and the other fields were just nulled.
    mCameraChangView.setOnClickListener(null);
    mCameraChangView = null;
    mCameraOvalView.setOnClickListener(null);
    mCameraOvalView = null;
    backView.setOnClickListener(null);
    backView = null;
    backTextView.setOnClickListener(null);
    backTextView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }

  /**
   * Non-null from construction until the first unbind.
   */
  private WowCameraFragment target;

  /**
   * The view references below are kept only so that unbind can remove their listeners.
   */
  private View mCameraChangView;

  private View mCameraOvalView;

  private View backView;

  private View backTextView;

  private View shareView;

  private View saveView;
}
