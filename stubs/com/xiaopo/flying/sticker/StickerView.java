/*
 * Stand-in for com.xiaopo.flying.sticker.StickerView of the StickerView library (not served by
 * Maven Central). Only the members the app calls: setIcons, addSticker, removeAllStickers,
 * createBitmap. A FrameLayout that draws its stickers over its children; a new sticker is centred
 * at half the view's size and becomes the selected one, whose corners carry the icons (this
 * stand-in has no default icons and no touch gestures). createBitmap draws the children and the
 * stickers, without icons, into a bitmap of the view's size.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private Sticker handlingSticker;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public StickerView addSticker(Sticker sticker) {
        float width = sticker.getWidth(), height = sticker.getHeight();
        if (width > 0 && height > 0) {
            // Added at once even before layout, so an unlaid view (size 0) gives scale 0 and an
            // invisible sticker; StickerView instead posts the add until laid out.
            float scale = Math.min(getWidth() / width, getHeight() / height) / 2f;
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        return this;
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public Bitmap createBitmap() {
        Sticker selected = handlingSticker;
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handlingSticker = selected;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers)
            sticker.draw(canvas);
        if (handlingSticker != null) {
            RectF bounds = new RectF(0, 0, handlingSticker.getWidth(), handlingSticker.getHeight());
            handlingSticker.getMatrix().mapRect(bounds);
            for (BitmapStickerIcon icon : icons) {
                float x = icon.getGravity() == BitmapStickerIcon.LEFT_TOP || icon.getGravity() == BitmapStickerIcon.LEFT_BOTTOM ? bounds.left : bounds.right;
                float y = icon.getGravity() == BitmapStickerIcon.LEFT_TOP || icon.getGravity() == BitmapStickerIcon.RIGHT_TOP ? bounds.top : bounds.bottom;
                icon.getMatrix().setTranslate(x - icon.getWidth() / 2f, y - icon.getHeight() / 2f);
                icon.draw(canvas);
            }
        }
    }
}
