/*
 * Binds the background image and grid of the actor dialog and sends clicks on the back button to
 * Back through a debouncing listener. unbind clears both fields, removes the listener from
 * backView and drops that reference. It can run once only, since a second call finds target null
 * and throws.
 */
package com.jalridex.pts.Dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class ActorDialog_ViewBinding implements Unbinder {
  private ActorDialog target;

  private View backView;

  @UiThread
  public ActorDialog_ViewBinding(final ActorDialog target, View source) {
    this.target = target;

    View view;
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.Background, "field 'mBackground'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
    backView = view;
    // The listener holds the final target, so it keeps calling Back until unbind removes it.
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
    ActorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.mRecyclerView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
