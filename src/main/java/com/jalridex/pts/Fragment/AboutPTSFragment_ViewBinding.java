/*
 * Connects AboutPTSFragment to its inflated layout. The constructor fills mNavigationBar and wires
 * the back button to Back(), and unbind() undoes both. The constructor runs on the UI thread with
 * a view that holds both ids, and each binding can be unbound only once.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;

public class AboutPTSFragment_ViewBinding implements Unbinder
{
    private AboutPTSFragment target;

    private View backButton;

    @UiThread
    public AboutPTSFragment_ViewBinding(final AboutPTSFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not a RelativeLayout,
        // and the quoted text names the field in that error.
        target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.NavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.Back, "method 'Back'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.Back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        AboutPTSFragment target = this.target;
        // A second unbind() fails here instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNavigationBar = null;

        // Removing the listener drops the anonymous listener's reference to the fragment, so taps
        // after unbinding reach nothing.
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
