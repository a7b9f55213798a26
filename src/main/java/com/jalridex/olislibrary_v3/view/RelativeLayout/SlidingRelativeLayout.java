/*
 * Moves a RelativeLayout by a fraction of its own height or width instead of by pixels, turning
 * that fraction into a translation on each axis. If a setter runs before the view has a size, it
 * keeps the fraction and registers a one-shot pre-draw listener. That listener applies the
 * fraction once layout has given the view a size.
 */
package com.jalridex.olislibrary_v3.view.RelativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

    /**
     * Each axis keeps its own pending listener, and null means no deferred apply is waiting, so
     * repeated calls before layout do not stack listeners.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null, xPreDrawListener = null;


    private float yFraction = 0;
    public void setYFraction(float fraction) {
        this.yFraction = fraction;
        // Height is 0 until the first layout pass, so the translation cannot be computed yet; the
        // fraction is kept and applied later.
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself and clears the field before reapplying, so
                        // it runs once; it reads the field, so the last fraction set before layout
                        // wins. Returning true lets the frame draw.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }
        // For example height 800 and fraction 0.25 give a translationY of 200, and a negative
        // fraction moves the view up.
        float translationY = getHeight() * fraction;
        setTranslationY(translationY);
    }

    public float getYFraction() {
        if (getHeight() == 0) {
            return 0;
        }
        // Derived from the current translation, not the stored field: 200 / 800 returns 0.25, and
        // before layout this returns 0 even while a fraction is pending.
        return this.getTranslationY() / getHeight();
    }


    private float xFraction = 0;
    public void setXFraction(float fraction) {
        this.xFraction = fraction;
        if (getWidth() == 0) {
            // X has its own listener field, so a pending Y call does not keep xFraction from
            // being reapplied.
            if (xPreDrawListener == null) {
                xPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(xPreDrawListener);
                        xPreDrawListener = null;
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(xPreDrawListener);
            }
            return;
        }
        float translationX = getWidth() * fraction;
        setTranslationX(translationX);
    }

    public float getXFraction() {
        if (getWidth() == 0) {
            return 0;
        }
        return this.getTranslationX() / getWidth();
    }

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
