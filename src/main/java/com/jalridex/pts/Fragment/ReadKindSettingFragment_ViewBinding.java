/*
 * Connects a ReadKindSettingFragment to its inflated layout. The constructor looks up the
 * navigation bar, routes taps on ten ReadKind rows and on Back to the fragment's methods, and
 * gathers ten check views into the fragment's CheckList. unbind then undoes all of it. The
 * fragment's bound fields are usable only after the constructor runs and are null after unbind,
 * which may be called only once.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class ReadKindSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which relies on that null to reject a second call.
   */
  private ReadKindSettingFragment target;

  /**
   * Each tapped row view is kept in its own field so unbind can detach its listener. The ten
   * ReadKind fields and viewBack all follow this pattern.
   */
  private View viewReadKind1;

  private View viewReadKind2;

  private View viewReadKind3;

  private View viewReadKind4;

  private View viewReadKind5;

  private View viewReadKind6;

  private View viewReadKind7;

  private View viewReadKind8;

  private View viewReadKind9;

  private View viewReadKind10;

  private View viewBack;

  @UiThread
  public ReadKindSettingFragment_ViewBinding(final ReadKindSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time when the layout has no NavigationBar id or that
    // view is not a RelativeLayout, so a wrong layout shows up here rather than as a later null.
    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.NavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ReadKind1, "method 'ReadKind'");
    viewReadKind1 = view;
    // DebouncingOnClickListener drops a tap that arrives while an earlier one is still being
    // handled, so a quick double tap calls ReadKind once. All ten rows call the same ReadKind and
    // pass the tapped view along, which is the only thing that differs between the ten handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind2, "method 'ReadKind'");
    viewReadKind2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind3, "method 'ReadKind'");
    viewReadKind3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind4, "method 'ReadKind'");
    viewReadKind4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind5, "method 'ReadKind'");
    viewReadKind5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind6, "method 'ReadKind'");
    viewReadKind6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind7, "method 'ReadKind'");
    viewReadKind7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind8, "method 'ReadKind'");
    viewReadKind8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind9, "method 'ReadKind'");
    viewReadKind9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ReadKind10, "method 'ReadKind'");
    viewReadKind10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Back();
      }
    });
    // Every lookup here is required, so none of the views passed in is null and CheckList holds
    // all ten in id order: index 0 is ReadKindCheck1 and index 9 is ReadKindCheck10. Any code that
    // pairs a check view with a ReadKind row by position depends on this order.
    target.CheckList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.ReadKindCheck1, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck2, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck3, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck4, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck5, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck6, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck7, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck8, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck9, "field 'CheckList'"), 
        Utils.findRequiredView(source, R.id.ReadKindCheck10, "field 'CheckList'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadKindSettingFragment target = this.target;
    // A second unbind finds target already null and throws rather than touching the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the fragment cannot reach stale views after unbinding.
    target.mNavigationBar = null;
    target.CheckList = null;

    // Each click listener holds the fragment captured by the constructor, so it is removed before
    // its view reference is dropped. Otherwise the views would keep the fragment reachable.
    viewReadKind1.setOnClickListener(null);
    viewReadKind1 = null;
    viewReadKind2.setOnClickListener(null);
    viewReadKind2 = null;
    viewReadKind3.setOnClickListener(null);
    viewReadKind3 = null;
    viewReadKind4.setOnClickListener(null);
    viewReadKind4 = null;
    viewReadKind5.setOnClickListener(null);
    viewReadKind5 = null;
    viewReadKind6.setOnClickListener(null);
    viewReadKind6 = null;
    viewReadKind7.setOnClickListener(null);
    viewReadKind7 = null;
    viewReadKind8.setOnClickListener(null);
    viewReadKind8 = null;
    viewReadKind9.setOnClickListener(null);
    viewReadKind9 = null;
    viewReadKind10.setOnClickListener(null);
    viewReadKind10 = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
