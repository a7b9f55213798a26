/*
 * Wires the fragment's view fields and click handlers to the inflated layout, and undoes that
 * wiring. The constructor looks up each required view by id, casting where the field's type needs
 * it. It attaches a debouncing click listener to each of seven buttons, forwarding to the fragment
 * method of the same name, and keeps those views for later. unbind nulls the fragment's fields and
 * detaches the listeners. It may run only once.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.pts.R;
import com.jalridex.pts.View.CirclePageIndicator;

public class WowDetailFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also marks the binding as already cleared.
   */
  private WowDetailFragment target;

  /**
   * Each clickable view is kept only so unbind can remove its listener.
   */
  private View backView;

  private View linkView;

  private View alarmView;

  private View cameraView;

  private View pointView;

  private View actorView;

  private View storeView;

  /**
   * Must run on the UI thread. Any missing id makes findRequiredView fail with the given field or
   * method description, so the layout must contain every bound id.
   */
  @UiThread
  public WowDetailFragment_ViewBinding(final WowDetailFragment target, View source) {
    this.target = target;

    // Reused for each button in turn; the matching field keeps its own reference.
    View view;
    // The field is a plain View, so no type check is needed here, unlike the cast lookups that
    // follow.
    target.mBackColor = Utils.findRequiredView(source, R.id.BackColor, "field 'mBackColor'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", AutoScrollViewPager.class);
    target.mCirclePageIndicator = Utils.findRequiredViewAsType(source, R.id.CirclePageIndicator, "field 'mCirclePageIndicator'", CirclePageIndicator.class);
    target.mMainImage = Utils.findRequiredView(source, R.id.MainImage, "field 'mMainImage'");
    target.mMainViewSwitcher = Utils.findRequiredViewAsType(source, R.id.MainViewSwitcher, "field 'mMainViewSwitcher'", ViewSwitcher.class);
    target.mMainImageB1 = Utils.findRequiredViewAsType(source, R.id.MainImageB1, "field 'mMainImageB1'", ImageView.class);
    target.mMainImageB2 = Utils.findRequiredViewAsType(source, R.id.MainImageB2, "field 'mMainImageB2'", ImageView.class);
    target.mMainImageF = Utils.findRequiredViewAsType(source, R.id.MainImageF, "field 'mMainImageF'", SimpleDraweeView.class);
    target.mLineB = Utils.findRequiredViewAsType(source, R.id.LineB, "field 'mLineB'", SimpleDraweeView.class);
    target.mLineF = Utils.findRequiredViewAsType(source, R.id.LineF, "field 'mLineF'", SimpleDraweeView.class);
    target.mAlarmB = Utils.findRequiredViewAsType(source, R.id.AlarmB, "field 'mAlarmB'", SimpleDraweeView.class);
    target.mAlarmF = Utils.findRequiredViewAsType(source, R.id.AlarmF, "field 'mAlarmF'", SimpleDraweeView.class);
    target.mCameraB = Utils.findRequiredViewAsType(source, R.id.CameraB, "field 'mCameraB'", SimpleDraweeView.class);
    target.mCameraF = Utils.findRequiredViewAsType(source, R.id.CameraF, "field 'mCameraF'", SimpleDraweeView.class);
    target.mPointB = Utils.findRequiredViewAsType(source, R.id.PointB, "field 'mPointB'", SimpleDraweeView.class);
    target.mPointF = Utils.findRequiredViewAsType(source, R.id.PointF, "field 'mPointF'", SimpleDraweeView.class);
    target.mActorViewSwitcher = Utils.findRequiredViewAsType(source, R.id.ActorViewSwitcher, "field 'mActorViewSwitcher'", ViewSwitcher.class);
    target.mActorB1 = Utils.findRequiredViewAsType(source, R.id.ActorB1, "field 'mActorB1'", ImageView.class);
    target.mActorB2 = Utils.findRequiredViewAsType(source, R.id.ActorB2, "field 'mActorB2'", ImageView.class);
    target.mActorF = Utils.findRequiredViewAsType(source, R.id.ActorF, "field 'mActorF'", SimpleDraweeView.class);
    target.mStoreB = Utils.findRequiredViewAsType(source, R.id.StoreB, "field 'mStoreB'", SimpleDraweeView.class);
    target.mStoreF = Utils.findRequiredViewAsType(source, R.id.StoreF, "field 'mStoreF'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap does not open two
    // dialogs. doClick forwards to the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Back();
      }
    });
    view = Utils.findRequiredView(source, R.id.Link, "method 'Link'");
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Link();
      }
    });
    view = Utils.findRequiredView(source, R.id.Alarm, "method 'Alarm'");
    alarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Alarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.Camera, "method 'Camera'");
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.Point, "method 'Point'");
    pointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Point();
      }
    });
    view = Utils.findRequiredView(source, R.id.Actor, "method 'Actor'");
    actorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Actor();
      }
    });
    view = Utils.findRequiredView(source, R.id.Store, "method 'Store'");
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Store();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WowDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call fails fast before touching the fragment.
    this.target = null;

    // After this, the fragment's null checks on the switcher fields make its back-image loaders do
    // nothing.
    target.mBackColor = null;
    target.mViewPager = null;
    target.mCirclePageIndicator = null;
    target.mMainImage = null;
    target.mMainViewSwitcher = null;
    target.mMainImageB1 = null;
    target.mMainImageB2 = null;
    target.mMainImageF = null;
    target.mLineB = null;
    target.mLineF = null;
    target.mAlarmB = null;
    target.mAlarmF = null;
    target.mCameraB = null;
    target.mCameraF = null;
    target.mPointB = null;
    target.mPointF = null;
    target.mActorViewSwitcher = null;
    target.mActorB1 = null;
    target.mActorB2 = null;
    target.mActorF = null;
    target.mStoreB = null;
    target.mStoreF = null;

    // Removing each listener drops its reference to the fragment, and nulling the field releases
    // the view.
    backView.setOnClickListener(null);
    backView = null;
    linkView.setOnClickListener(null);
    linkView = null;
    alarmView.setOnClickListener(null);
    alarmView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    pointView.setOnClickListener(null);
    pointView = null;
    actorView.setOnClickListener(null);
    actorView = null;
    storeView.setOnClickListener(null);
    storeView = null;
  }
}
