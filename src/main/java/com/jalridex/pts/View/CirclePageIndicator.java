/*
 * Draws one dot per page of the attached ViewPager's adapter and a filled dot that marks the
 * current page. setViewPager registers the view as the pager's page-change listener and seeds
 * currentPage. The three pager callbacks then share currentPage, pageOffset and scrollState, and
 * each change calls invalidate. onDraw reads those fields to place the dots, and draws nothing
 * until a pager whose adapter is not null has been set.
 */
package com.jalridex.pts.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, centred in a row; the filled dot follows the pager, sliding
 * between two dots while a page is dragged.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Paints each page dot's body; the color alpha check in onDraw skips it when fully
     * transparent.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines every page dot with a 1 px stroke, and is likewise skipped when transparent.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the single moving dot, which is drawn last so it lies on top of the page dots.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels; the spacing between dot centres is derived from it as three radii.
     */
    private float radius = 3;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * Fraction of the way from currentPage to the next page, from 0 while resting up to just under
     * 1 mid-drag.
     */
    private float pageOffset;
    /**
     * Kept so that onPageSelected can tell a settled pager from one that is still scrolling.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager keeps its scrolling from moving this dot after a
        // switch; the new pager must not be null, as it is dereferenced right after.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Seeds the position so the dot is right before any scroll callback arrives.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // An empty adapter would give a negative row width below, so nothing is drawn.
        if (count == 0) return;
        // Dot centres are three radii apart; the row is centred in the view.
        float step = radius * 3;
        // Example: width 100, no padding, radius 3 and 4 pages give step 9 and a row span of 27,
        // so left = (100 - 27) / 2 = 36.5 and the dots sit at 36.5, 45.5, 54.5 and 63.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1)) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (Color.alpha(pagePaint.getColor()) > 0) canvas.drawCircle(cx, cy, radius, pagePaint);
            if (Color.alpha(strokePaint.getColor()) > 0) canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // Page 1 with offset 0.5 puts the fill at left + 13.5, halfway between the second and
        // third dots.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the page on the left, and the offset slides the dot toward
        // the next one.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a drag is in progress onPageScrolled already moves the dot.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // When idle, the dot jumps straight to the selected page with no leftover offset.
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only stored; it gates the jump in onPageSelected.
        scrollState = state;
    }
}
