/*
 * Binds AlarmActivity's views by id. The constructor looks up the root, image and title and
 * assigns them to the activity's fields, then sets a debounced click on the Stop view that calls
 * Stop. unbind clears all of this and may run only once.
 */
package com.jalridex.pts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Butter Knife binding for AlarmActivity: the root, image and title fields and the Stop click.
 */
public class AlarmActivity_ViewBinding implements Unbinder {
  private AlarmActivity target;

  private View stopView;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set before
    // this binding is made.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(final AlarmActivity target, View source) {
    this.target = target;

    View view;
    target.mRoot = Utils.findRequiredView(source, R.id.Root, "field 'mRoot'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.Stop, "method 'Stop'");
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Stop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mImage = null;
    target.mTitle = null;

    // Drops the click listener so the Stop view no longer refers to the activity.
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
