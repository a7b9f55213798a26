/*
 * Stand-in for jp.wasabeef.fresco.processors.ColorFilterPostprocessor of fresco-processors (not
 * served by Maven Central). A Fresco postprocessor that paints the decoded image with the given
 * colour over its opaque parts (PorterDuff SRC_ATOP), e.g. to grey out an image.
 */
package jp.wasabeef.fresco.processors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class ColorFilterPostprocessor extends BasePostprocessor {
    private final int color;

    public ColorFilterPostprocessor(int color) {
        this.color = color;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        dest.eraseColor(0);
        new Canvas(dest).drawBitmap(source, 0, 0, paint);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("color=" + color);
    }
}
