package com.jalridex.olislibrary_v3.view.ViewFlipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that keeps its hidden children INVISIBLE instead of GONE, so every child stays
 * measured and laid out while only the displayed one shows.
 */
public class InVisibleViewFlipper extends ViewFlipper {

    public InVisibleViewFlipper(Context context) {
        super(context);
    }

    public InVisibleViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewAnimator turns the non-displayed children GONE, so they are switched back to
        // INVISIBLE here.
        super.addView(child, index, params);
        hideOthers();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        hideOthers();
    }

    private void hideOthers() {
        int displayed = getDisplayedChild();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only GONE children are changed, so a child set to INVISIBLE or VISIBLE by other code
            // keeps its state.
            if (i != displayed && child.getVisibility() == View.GONE) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }
}
