/*
 * Stand-in for Trinea's AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager), which is
 * not served by Maven Central and is built on the old support ViewPager. This one extends the
 * androidx ViewPager and holds only what the app calls: setInterval, startAutoScroll, which
 * moves to the next page every interval and back to the first after the last, and stopAutoScroll.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * This pager keeps scrolling while it is touched, unlike Trinea's, which by default pauses during
 * a touch.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) setCurrentItem((getCurrentItem() + 1) % count, true);
            // Once the pager has left the window, View.postDelayed keeps the task in the view's own
            // queue until it is attached again, so the loop stops with the page.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }
}
