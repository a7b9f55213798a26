/*
 * Connects HeadNewsDetailFragment to its layout. The constructor looks up the status bar spacer,
 * the pager and the ad view, and attaches debounced click listeners that call Back() and Share().
 * unbind() clears the three fields and both listeners, and a binding can be unbound only once.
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

public class HeadNewsDetailFragment_ViewBinding implements Unbinder
{
    private HeadNewsDetailFragment target;

    private View backButton;
    private View shareButton;

    @UiThread
    public HeadNewsDetailFragment_ViewBinding(final HeadNewsDetailFragment target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing from the layout, and the typed lookups also
        // throw if the view has another class. The quoted text names the member in that error.
        target.mStatusBar = Utils.findRequiredView(source, R.id.StatusBar, "field 'mStatusBar'");
        target.mHeadNewsDetailViewPager = Utils.findRequiredViewAsType(source, R.id.HeadNewsDetailViewPager, "field 'mHeadNewsDetailViewPager'", ViewPager.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.AdView, "field 'mAdView'", AdView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
        backButton = view;
        // DebouncingOnClickListener ignores further clicks posted in the same frame, so a fast
        // double tap goes back only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.Back();
            }
        });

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
        HeadNewsDetailFragment target = this.target;
        // A second call throws here rather than clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStatusBar = null;
        target.mHeadNewsDetailViewPager = null;
        target.mAdView = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // into the fragment.
        backButton.setOnClickListener(null);
        backButton = null;

        shareButton.setOnClickListener(null);
        shareButton = null;
    }
}
