/*
 * Draws a centred row of dots, one per page of the attached ViewPager. The current page's dot uses
 * the opaque fill paint and the other dots the translucent page paint. The view registers itself
 * as the pager's page-change listener and redraws in onPageSelected. It also forwards all three
 * page callbacks to an optional outer listener, so callers get page events through it.
 */
package com.jalridex.olislibrary_v3.view.ViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot per page of its ViewPager, centred in a row, the current page's dot filled.
 * Page changes of the pager are passed on to the listener set with setOnPageChangeListener.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(0x80ffffff);
        fillPaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first, so a replaced pager no longer redraws this view
        // or reaches the forwarded listener.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        if (count == 0) return;
        // A dot's diameter equals the view height, and centres sit three radii apart in a row
        // centred horizontally. For example, height 10, width 100 and three pages give radius 5
        // and step 15, with the first centre at (100 - 30) / 2 = 35, then 50 and 65.
        float radius = getHeight() / 2f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + step * i, radius, radius, i == viewPager.getCurrentItem() ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null)
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
    }
}
