package com.jalridex.olislibrary_v3.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Image loading on Universal Image Loader, with memory and disk caches. init must run once
 * (the app does it at start) before any load.
 */
public class ImageTool {
    /**
     * Length in ms of the fade used when a caller asks for fadeIn.
     */
    private static final int FADE_IN_MS = 300;

    /**
     * A new options object per call. Both caches are on, so after the first load a URL is served
     * from memory or disk.
     */
    private static DisplayImageOptions options(boolean fadeIn) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(fadeIn ? new FadeInBitmapDisplayer(FADE_IN_MS) : new SimpleBitmapDisplayer())
                .build();
    }

    public static void init(Context context) {
        // The application context is used so the process-wide loader does not hold on to an
        // activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options(false))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    public static void LoadImage(ImageView imageView, String url) {
        LoadImage(imageView, url, false);
    }

    /**
     * fadeIn: the image fades in when shown (single pages) instead of appearing at once (list
     * rows). A null view only loads the image into the caches, so it is ready later.
     */
    public static void LoadImage(ImageView imageView, String url, boolean fadeIn) {
        if (imageView == null) {
            // With no view there is nothing to display, so the null listener drops the result and
            // only the caches are filled.
            getInstance().loadImage(url, options(false), null);
        } else {
            getInstance().displayImage(url, imageView, options(fadeIn));
        }
    }

    /**
     * A BitmapDrawable that has a bitmap gives back that same bitmap; anything else is drawn onto
     * a new ARGB_8888 bitmap.
     */
    public static Bitmap Drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // both sides are clamped to at least 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable Bitmap2Drawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
