/*
 * Binds AlarmPage's two view fields to views in an inflated layout and clears them again on
 * unbind. Each id is looked up as a required view of the expected type, so a missing or mistyped
 * view fails at bind time rather than later.
 */
package com.jalridex.pts.Page;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.olislibrary_v3.view.ProgressBar.CircleProgressBar;
import com.jalridex.pts.R;

public class AlarmPage_ViewBinding implements Unbinder {
    private AlarmPage target;

    @UiThread
    public AlarmPage_ViewBinding(AlarmPage target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", SimpleDraweeView.class);
        target.mCircleProgressBar = Utils.findRequiredViewAsType(source, R.id.CircleProgressBar, "field 'mCircleProgressBar'", CircleProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlarmPage target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mCircleProgressBar = null;
    }
}
