package com.jalridex.olislibrary_v3.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second click arriving within MIN_CLICK_INTERVAL ms of the last
 * accepted one, so a double tap does not open the same page twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starting one interval back lets the first click pass even when elapsedRealtime is still
     * under 1000.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        // elapsedRealtime does not jump when the wall clock is changed, so such a change cannot
        // block or unblock clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(v);
    }
}
