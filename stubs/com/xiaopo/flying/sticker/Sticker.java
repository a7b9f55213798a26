/*
 * Stand-in for com.xiaopo.flying.sticker.Sticker of the StickerView library (not served by Maven
 * Central). A picture placed on a StickerView: its own size and the matrix that puts it on the view.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);
}
