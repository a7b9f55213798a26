/*
 * Connects VideoFragment's three view fields to views found by id in the inflated layout, each
 * checked for presence and type by the ButterKnife helper. Calling unbind clears those fields
 * again.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class VideoFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment whose fields are set. It is null once unbind has run.
     */
    private VideoFragment target;

    @UiThread
    public VideoFragment_ViewBinding(VideoFragment target, View source) {
        this.target = target;

        target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.NavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
        target.mVideoHeadNewsViewPager = Utils.findRequiredViewAsType(source, R.id.VideoHeadNewsViewPager, "field 'mVideoHeadNewsViewPager'", ViewPager.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        VideoFragment target = this.target;
        // Only one unbind is allowed; a second call throws because the target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields is why VideoFragment checks for null views in its delayed callbacks.
        target.mNavigationBar = null;
        target.mVideoHeadNewsViewPager = null;
        target.mRecyclerView = null;
    }
}
