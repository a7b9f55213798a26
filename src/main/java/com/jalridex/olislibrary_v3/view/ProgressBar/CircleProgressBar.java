/*
 * Draws two stroked arcs that start at twelve o'clock and sweep clockwise: a translucent back ring
 * and a coloured front ring, each sized as a percentage of a full turn. Each setter changes a
 * paint or a percentage and then invalidates. onDraw works out the arc bounds again from the
 * current size and padding on every pass.
 */
package com.jalridex.olislibrary_v3.view.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring progress: the back ring (backProgress, in percent) is drawn under the front ring
 * (progress, in percent), both clockwise from twelve o'clock.
 */
public class CircleProgressBar extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint forePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Percent of a full turn; the default of 100 draws the whole back ring.
     */
    private float backProgress = 100f;
    private int progress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setStyle(Paint.Style.STROKE);
        forePaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(0x40ffffff);
        forePaint.setColor(0xff2196f3);
        setStrokeWidth(10);
    }

    public void setStrokeWidth(int width) {
        backPaint.setStrokeWidth(width);
        forePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackProgress(float backProgress) {
        this.backProgress = backProgress;
        invalidate();
    }

    public void setForeColor(int color) {
        forePaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, so the stroke's outer edge meets the padding. The
        // front paint's width serves for both rings because setStrokeWidth gives both the same
        // width.
        float half = forePaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // -90 degrees is twelve o'clock, and the sweep is the percentage of 360. For example,
        // progress 25 sweeps 90 degrees and ends at three o'clock.
        canvas.drawArc(oval, -90f, 360f * backProgress / 100f, false, backPaint);
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, forePaint);
    }
}
