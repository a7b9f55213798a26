/*
 * Finds each view of a program schedule item by id and assigns it to the matching
 * ProgramRecyclerAdapter.ViewHolder field, checking the type where a cast is needed. unbind nulls
 * those fields and the holder reference, and throws if called a second time.
 */
package com.jalridex.pts.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class ProgramRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramRecyclerAdapter.ViewHolder target;

  @UiThread
  public ProgramRecyclerAdapter$ViewHolder_ViewBinding(ProgramRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw an IllegalStateException that names the
    // quoted field when the id is missing or, for the typed form, when the view has another class.
    target.mImageBack = Utils.findRequiredView(source, R.id.ImageBack, "field 'mImageBack'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
    target.mRemindTime = Utils.findRequiredViewAsType(source, R.id.RemindTime, "field 'mRemindTime'", TextView.class);
    target.mRemindLayout = Utils.findRequiredViewAsType(source, R.id.RemindLayout, "field 'mRemindLayout'", RelativeLayout.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.CardView, "field 'mCardView'", CardView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.InfoLayout, "field 'mInfoLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what lets the check above catch a repeated unbind.
    this.target = null;

    target.mImageBack = null;
    target.mImage = null;
    target.mRemindTime = null;
    target.mRemindLayout = null;
    target.mCardView = null;
    target.mTitle = null;
    target.mInfoLayout = null;
  }
}
