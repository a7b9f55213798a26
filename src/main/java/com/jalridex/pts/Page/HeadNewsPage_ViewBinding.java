/*
 * Binds HeadNewsPage's image and title fields and routes taps on the image to its Image() method.
 * The image view is kept in imageView so unbind can detach the click listener as well as clear the
 * fragment's fields.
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

public class HeadNewsPage_ViewBinding implements Unbinder {
    private HeadNewsPage target;

    private View imageView;

    @UiThread
    public HeadNewsPage_ViewBinding(final HeadNewsPage target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.Image, "field 'mImage' and method 'Image'");
        target.mImage = Utils.castView(view, R.id.Image, "field 'mImage'", ImageView.class);
        imageView = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a rapid
        // double tap runs Image() once and does not open two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.Image();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.Title, "field 'mTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeadNewsPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mTitle = null;

        // Removing the listener stops a later tap from calling back into a fragment whose views
        // are no longer bound.
        imageView.setOnClickListener(null);
        imageView = null;
    }
}
