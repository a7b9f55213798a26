/*
 * Binds NewsDetailFragment's status bar spacer, ViewPager and AdView from the inflated layout. It
 * routes taps on the back and share buttons to Back() and Share() through debounced listeners.
 * unbind() reverses all of this once, and a second call throws.
 */
package com.jalridex.pts.Fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jalridex.pts.R;

public class NewsDetailFragment_ViewBinding implements Unbinder
{
    private NewsDetailFragment target;

    private View backButton;
    private View shareButton;

    @UiThread
    public NewsDetailFragment_ViewBinding(final NewsDetailFragment target, View source)
    {
        this.target = target;

        // Required lookups throw when an id is absent, and the typed lookups also check the view's
        // class.
        target.mStatusBar = Utils.findRequiredView(source, R.id.StatusBar, "field 'mStatusBar'");
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", ViewPager.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.AdView, "field 'mAdView'", AdView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
        // The view is kept in a field only so that unbind() can remove its listener.
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.Back();
            }
        });

        // The same local variable is reused for the share button, while shareButton keeps its own
        // reference.
        view = Utils.findRequiredView(source, R.id.Share, "method 'Share'");
        shareButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.Share();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        NewsDetailFragment target = this.target;
        // A repeated unbind() stops here with an exception instead of touching fields that are
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStatusBar = null;
        target.mViewPager = null;
        target.mAdView = null;

        // Clearing each listener before dropping the view reference means that later taps no
        // longer reach the fragment.
        backButton.setOnClickListener(null);
        backButton = null;

        shareButton.setOnClickListener(null);
        shareButton = null;
    }
}
