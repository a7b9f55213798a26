package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

/**
 * Fills the plot dialog's image and text fields and routes clicks on the Back view to Back();
 * unbind reverses both.
 */
public class StoreDialog_ViewBinding implements Unbinder {
  private StoreDialog target;

  /**
   * Kept so unbind can remove its click listener.
   */
  private View backView;

  @UiThread
  public StoreDialog_ViewBinding(final StoreDialog target, View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.Content, "field 'mContent'", TextView.class);
    // Back has no field in the dialog; only its click is bound, and a layout without it throws
    // here.
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
    // Debounced, so a quick double tap calls Back() once.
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
    StoreDialog target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mContent = null;

    // Removing the listener lets the view release the dialog.
    backView.setOnClickListener(null);
    backView = null;
  }
}
