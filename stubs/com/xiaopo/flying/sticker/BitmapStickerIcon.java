/*
 * Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon of the StickerView library (not served
 * by Maven Central). A drawable sticker that also serves as a control icon: StickerView draws its
 * icons at the corner of the selected sticker that the gravity names.
 */
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon extends DrawableSticker {
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, LEFT_BOTTOM = 2, RIGHT_BOTTOM = 3;

    private final int gravity;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    int getGravity() {
        return gravity;
    }
}
