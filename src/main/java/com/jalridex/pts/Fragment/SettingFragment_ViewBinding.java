/*
 * Connects a SettingFragment to its inflated layout. The constructor fills mNavigationBar and
 * mPushSwitch and sends taps on five rows to the fragment's no-argument handlers. Each row view is
 * kept so unbind can detach its listener and clear the fields.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind relies on that to throw.
   */
  private SettingFragment target;

  private View viewReadKindSetting;

  private View viewAboutPTS;

  private View viewPTSWeb;

  private View viewCallPTS;

  private View viewVisitPTS;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.NavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
    // The PushSwitch view must be a Switch, or the typed lookup fails at bind time.
    target.mPushSwitch = Utils.findRequiredViewAsType(source, R.id.PushSwitch, "field 'mPushSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ReadKindSetting, "method 'ReadKindSetting'");
    viewReadKindSetting = view;
    // Debounced, so a quick double tap runs ReadKindSetting once and does not add the child
    // fragment twice. The other four rows are guarded the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReadKindSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.AboutPTS, "method 'AboutPTS'");
    viewAboutPTS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.AboutPTS();
      }
    });
    view = Utils.findRequiredView(source, R.id.PTSWeb, "method 'PTSWeb'");
    viewPTSWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.PTSWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.CallPTS, "method 'CallPTS'");
    viewCallPTS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.CallPTS();
      }
    });
    view = Utils.findRequiredView(source, R.id.VisitPTS, "method 'VisitPTS'");
    viewVisitPTS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.VisitPTS();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationBar = null;
    target.mPushSwitch = null;

    // The listeners capture the fragment, so they are removed before the row views are released.
    viewReadKindSetting.setOnClickListener(null);
    viewReadKindSetting = null;
    viewAboutPTS.setOnClickListener(null);
    viewAboutPTS = null;
    viewPTSWeb.setOnClickListener(null);
    viewPTSWeb = null;
    viewCallPTS.setOnClickListener(null);
    viewCallPTS = null;
    viewVisitPTS.setOnClickListener(null);
    viewVisitPTS = null;
  }
}
