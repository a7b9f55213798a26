package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

/**
 * Fills the pager, title and time fields and routes clicks on Play, Time, Clear and Back; unbind
 * undoes both.
 */
public class AlarmDialog_ViewBinding implements Unbinder {
  private AlarmDialog target;

  /**
   * Each clickable view is kept so unbind can remove its listener; Play, Clear and Back have no
   * field on the dialog.
   */
  private View playView;
  private View timeView;
  private View clearView;
  private View backView;

  @UiThread
  public AlarmDialog_ViewBinding(final AlarmDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the layout lacks the id, so every id here must exist in the
    // dialog's layout.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", ViewPager.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    // Time is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.Time, "field 'mTime' and method 'Time'");
    target.mTime = Utils.castView(view, R.id.Time, "field 'mTime'", TextView.class);
    timeView = view;
    // Debounced, so a quick double tap reaches Time() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Time();
      }
    });
    view = Utils.findRequiredView(source, R.id.Play, "method 'Play'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Play();
      }
    });
    view = Utils.findRequiredView(source, R.id.Clear, "method 'Clear'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Clear();
      }
    });
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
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
    AlarmDialog target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTitle = null;
    target.mTime = null;

    // The listeners hold the dialog; removing them lets the views release it.
    timeView.setOnClickListener(null);
    timeView = null;
    playView.setOnClickListener(null);
    playView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
