/*
 * Wires a NewsDetailPage to the views in its layout. The constructor finds the date, title, image,
 * play and description views and stores them in the page's fields. It also hooks both the image
 * and the play view to the page's Play method. unbind undoes all of this once and throws if called
 * again, because target is nulled on the first call.
 */
package com.jalridex.pts.Page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class NewsDetailPage_ViewBinding implements Unbinder {
  private NewsDetailPage target;

  /**
   * The image and play views are kept here as well as in the page's fields, so unbind can still
   * detach their click listeners after the page's references are cleared.
   */
  private View imageClickView;
  private View playClickView;

  @UiThread
  public NewsDetailPage_ViewBinding(final NewsDetailPage target, View source) {
    this.target = target;

    View view;
    target.mDate = Utils.findRequiredViewAsType(source, R.id.Date, "field 'mDate'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    // One lookup serves both the mImage field and the Play click, so a missing R.id.Image fails
    // with a message naming both uses.
    view = Utils.findRequiredView(source, R.id.Image, "field 'mImage' and method 'Play'");
    target.mImage = Utils.castView(view, R.id.Image, "field 'mImage'", ImageView.class);
    imageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Play();
      }
    });
    view = Utils.findRequiredView(source, R.id.Play, "field 'mPlay' and method 'Play'");
    target.mPlay = view;
    playClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Play();
      }
    });
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.Description, "field 'mDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDate = null;
    target.mTitle = null;
    target.mImage = null;
    target.mPlay = null;
    target.mDescription = null;

    imageClickView.setOnClickListener(null);
    imageClickView = null;
    playClickView.setOnClickListener(null);
    playClickView = null;
  }
}
