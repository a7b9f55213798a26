/*
 * Geometry helpers for views in three coordinate spaces: screen position from getLocationOnScreen,
 * position in the parent from getLeft and getTop, and the visible rectangle from
 * getGlobalVisibleRect. Centres add half the size with integer division before widening to float,
 * so a 101-pixel width adds 50, not 50.5.
 */
package com.jalridex.olislibrary_v3.tool;

import android.graphics.Rect;
import android.view.View;

public class ViewTools {
    public static float getLocationCenterX(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + view.getWidth() / 2;
    }

    public static float getLocationCenterY(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight() / 2;
    }

    /**
     * Distance between the two on-screen centres along one axis; it is never negative, so argument
     * order does not matter.
     */
    public static float getDistanceX(View targetView, View sourceView) {
        return Math.abs(getLocationCenterX(sourceView) - getLocationCenterX(targetView));
    }

    public static float getDistanceY(View targetView, View sourceView) {
        return Math.abs(getLocationCenterY(sourceView) - getLocationCenterY(targetView));
    }

    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static float getCenterX(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    public static float getCenterY(View view) {
        return view.getTop() + view.getHeight() / 2;
    }

    /**
     * Uses only the visible part, so a partly clipped view reports the centre of what is shown.
     */
    public static float getGlobeCenterX(View view) {
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        return outRect.centerX();
    }

    public static float getGlobeCenterY(View view) {
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        return outRect.centerY();
    }
}
