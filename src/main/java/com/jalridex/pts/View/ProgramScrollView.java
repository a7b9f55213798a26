package com.jalridex.pts.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal twin of OlisScrollView: reports every scroll change to one listener, which
 * ProgramFragment uses to move the three programme rows along the time ruler.
 */
public class ProgramScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    private OnScrollChangedListener scrollChangedListener;
    /**
     * Holds one listener: a second call replaces the first, and null stops the reports.
     */
    public void setOnScrollListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public ProgramScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the view has already scrolled when the listener hears of it. l and
        // oldl carry the horizontal position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollChangedListener != null) {
            this.scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
