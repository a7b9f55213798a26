/*
 * Connects HeadNewsDetailPage's image, title, date and description fields to views in the inflated
 * layout and releases them on unbind. Each lookup requires the id to exist with the named type, so
 * a layout change that drops or retypes one of these views fails at bind time.
 */
package com.jalridex.pts.Page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class HeadNewsDetailPage_ViewBinding implements Unbinder {
    private HeadNewsDetailPage target;

    @UiThread
    public HeadNewsDetailPage_ViewBinding(HeadNewsDetailPage target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.Image, "field 'mImage'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
        target.mDate = Utils.findRequiredViewAsType(source, R.id.Date, "field 'mDate'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.Description, "field 'mDescription'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeadNewsDetailPage target = this.target;
        // Guards against unbinding twice; target is cleared first so the fields are released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mTitle = null;
        target.mDate = null;
        target.mDescription = null;
    }
}
