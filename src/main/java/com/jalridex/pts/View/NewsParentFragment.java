/*
 * An abstract fragment contract that receives a page's scroll offset and scroll-idle events.
 */
package com.jalridex.pts.View;

import androidx.fragment.app.Fragment;

public abstract class NewsParentFragment extends Fragment {
    public abstract void onScrollChanged(int pageIndex, int scrollOffset);
    public abstract void onScrollIdle();
}
