/*
 * Attaches a NewsPage to its layout by finding the required RecyclerView and storing it in
 * mRecyclerView; unbind clears that field and throws IllegalStateException if the bindings were
 * already cleared.
 */
package com.jalridex.pts.Page;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class NewsPage_ViewBinding implements Unbinder {
  private NewsPage target;

  @UiThread
  public NewsPage_ViewBinding(NewsPage target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
