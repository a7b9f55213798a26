package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

/**
 * Butter Knife binding for ProgramDetailDialog.
 */
public class ProgramDetailDialog_ViewBinding implements Unbinder {
  private ProgramDetailDialog target;

  /**
   * Fields only: the remind views get their click listeners in onCreateView.
   */
  @UiThread
  public ProgramDetailDialog_ViewBinding(ProgramDetailDialog target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.SubTitle, "field 'mSubTitle'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.Time, "field 'mTime'", TextView.class);
    // All four are required, so a missing one throws before listFilteringNull could drop it; list
    // order is None, 5, 10, 30.
    target.mRemindList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.RemindNone, "field 'mRemindList'"),
        Utils.findRequiredView(source, R.id.Remind5, "field 'mRemindList'"),
        Utils.findRequiredView(source, R.id.Remind10, "field 'mRemindList'"),
        Utils.findRequiredView(source, R.id.Remind30, "field 'mRemindList'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramDetailDialog target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mTime = null;
    // Clearing the fields lets the dialog drop the views.
    target.mRemindList = null;
  }
}
