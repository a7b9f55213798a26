/*
 * Extends ScrollView with callbacks for reaching the bottom, for every scroll change, and for
 * scrolling coming to rest after a finger lift, plus an optional cap on vertical overscroll.
 * onScrollChanged checks for the bottom first, then calls super, then the change listener. The
 * idle callback needs a touch listener that records the offset on lift and a task that reposts
 * itself to compare offsets every 100 ms. Focus handling is overridden so that a child gaining
 * focus does not scroll the view.
 */
package com.jalridex.olislibrary_v3.view.ScrollView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class OlisScrollView extends ScrollView {
    //region <Listener>
    public interface ScrollEndListener{
        void onScrollEnded(OlisScrollView scrollView, int x, int y, int oldX, int oldY);
    }
    private ScrollEndListener scrollEndListener;
    public void setScrollEndListener(ScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        OlisScrollView view = this;
        View contentView = view.getChildAt(view.getChildCount() -1);
        // Treats the last child as the content, so the view needs at least one child. Zero means
        // the viewport's bottom edge meets the content's bottom, e.g. content bottom 2000, height
        // 800, scrollY 1200. Because the test is exact equality, any other diff, such as a
        // negative one while overscrolled, does not fire the listener.
        int diff =  contentView.getBottom() -(view.getHeight()+view.getScrollY());//根据diff的值，判断是否滑到底部
        if(diff == 0){
            if (scrollEndListener != null) {
                this.scrollEndListener.onScrollEnded(this, x, y, oldX, oldY);
            }
        }
        super.onScrollChanged(x, y, oldX, oldY);
        if(this.scrollChangedListener != null){
            this.scrollChangedListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
    public interface OnScrollChangedListener{
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }
    private OnScrollChangedListener scrollChangedListener;
    public void setOnScrollListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }
    //endregion
    //region <Constructor>
    public OlisScrollView(Context context) {
        super(context);
    }

    public OlisScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OlisScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion
    //region <Override>
    private int maxOverScrollY = -1;
    public void setMaxOverScrollY(int y){
        this.maxOverScrollY = y;
    }
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only a positive value set through setMaxOverScrollY replaces the limit the framework
        // passes in. The default -1, or a 0, keeps the framework's value.
        if (this.maxOverScrollY > 0) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.maxOverScrollY , isTouchEvent);
        } else {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY , isTouchEvent);
        }
    }
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reports focus as handled without handing it to any descendant.
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        //不要干
    }
    //endregion
    //region SCROLL IDLE
    public interface OnScrollIdleListener{
        void onScrollIdle();
    }
    private OnScrollIdleListener scrollIdleListener;
    public void setOnScrollIdleListener(OnScrollIdleListener scrollIdleListener) {
        this.scrollIdleListener = scrollIdleListener;
        // Replaces any touch listener set earlier. Returning false lets the ScrollView still
        // process the touch itself.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        lastScrollY = getScrollY();
                        // Each lift starts its own chain of checks.
                        postDelayed(idleCheckTask, 100);
                        break;
                }
                return false;
            }
        });
    }
    private int lastScrollY;
    private Runnable idleCheckTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Fires once the offset is the same at two checks 100 ms apart. For example, 500 at
            // lift, then 620, then 620 again counts as idle. Otherwise it stores the new offset
            // and checks again.
            if (lastScrollY == y) {
                if (scrollIdleListener != null) {
                    scrollIdleListener.onScrollIdle();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(idleCheckTask, 100);
            }
        }
    };
    //endregion
}
