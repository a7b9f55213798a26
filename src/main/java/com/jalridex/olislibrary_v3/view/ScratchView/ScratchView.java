/*
 * Draws a scratch-off surface: each frame the surface is painted into an offscreen bitmap and the
 * path of all touches is erased from it. onSizeChanged creates the bitmap and canvas that onDraw
 * needs. setScratchSurfaceDrawable installs the surface on a posted runnable and marks it ready.
 * After each draw, a background task counts transparent pixels and fires each of two listeners at
 * most once when coverage passes its threshold. The view's own monitor guards the bitmap between
 * the UI thread and that task.
 */
package com.jalridex.olislibrary_v3.view.ScratchView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScratchView extends View {

    /**
     * The single path holding every touch stroke; it is never reset, and onDraw erases all of it
     * on every frame.
     */
    private final Path path = new Path();
    /**
     * Used as an eraser: CLEAR mode wipes pixels to transparent along the stroke instead of
     * painting them.
     */
    private final Paint paint = new Paint();
    /**
     * Offscreen canvas and bitmap, both created in onSizeChanged; onDraw relies on them being
     * present.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    private Drawable scratchSurface;

    public ScratchView(Context context) {
        super(context);
        initPaint();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        setFocusableInTouchMode(true); //Allow to listener key event
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        // Default eraser width of 90 pixels, changeable through setScratchWidth.
        paint.setStrokeWidth(90);
        setScratchSurfaceDrawable(new ColorDrawable(Color.GRAY));
    }

    public void setScratchSurfaceDrawable(final Drawable drawable) {
        // Posted so the bounds use the size the view has after layout. A null drawable therefore
        // throws later on the UI thread, not at the call. surfaceReady becomes true only here, so
        // coverage checks wait for the first surface.
        post(new Runnable() {
            @Override
            public void run() {
                if (drawable == null) {
                    throw new NullPointerException("Scratch Surface can not be null");
                }
                scratchSurface = drawable;
                scratchSurface.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                ScratchView.this.postInvalidate();
                surfaceReady = true;
            }
        });

    }

    public float getScratchWidth() {
        return paint.getStrokeWidth();
    }

    /**
     * Takes effect on the next frame for the whole path, earlier strokes included, since the path
     * is redrawn with the current paint.
     */
    public void setScratchWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the surface to the new padded area; the field is still null until the posted
        // setter has run.
        if (scratchSurface != null) {
            scratchSurface.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }

        // The old bitmap is recycled before a new one at the new size replaces it; any earlier
        // scratch marks are lost, but the path is kept and redrawn. The swap holds the view's lock,
        // so a coverage scan never reads a recycled bitmap.
        synchronized (this) {
            if (canvas != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN starts a new sub-path and adds a zero-length segment so a plain tap, drawn with a
        // round cap, still erases a dot. Other actions, such as UP, only trigger a redraw.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
            path.lineTo(event.getX(), event.getY());
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
        }
        postInvalidate();
        // Returning true claims the gesture, so later MOVE events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame clears the offscreen bitmap, redraws the surface and erases the whole path
        // again, so the path only grows until the view is recreated. The redraw holds the view's
        // lock, so a coverage scan never sees the bitmap cleared midway.
        synchronized (this) {
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (scratchSurface != null) {
                scratchSurface.draw(this.canvas);
            }
            this.canvas.drawPath(path, paint);
        }
        // The finished bitmap is copied to the screen canvas outside the lock, and coverage is
        // then checked after every frame.
        canvas.drawBitmap(bitmap, 0, 0, null);
        checkCoverage();
    }

    private OnScratchMoreListener scratchMoreListener;
    /**
     * Thresholds are fractions of the whole bitmap, so useful values lie between 0 and 1; coverage
     * must be strictly above a threshold to fire its listener.
     */
    private float scratchMoreThreshold = 0;
    /**
     * Each flag turns true once its threshold is passed, so each listener fires at most once;
     * nothing here resets the flags.
     */
    private AtomicBoolean moreNotified = new AtomicBoolean(false);

    private OnScratchListener scratchListener;
    private float scratchThreshold = 0;
    private AtomicBoolean enoughNotified = new AtomicBoolean(false);

    public void setOnScratchMoreListener(float threshold, OnScratchMoreListener scratchListener) {
        this.scratchMoreThreshold = threshold;
        this.scratchMoreListener = scratchListener;
    }

    public void setOnScratchListener(float threshold, OnScratchListener scratchListener) {
        this.scratchThreshold = threshold;
        this.scratchListener = scratchListener;
    }

    public interface OnScratchMoreListener {
        void OnScratchMore();
    }

    public interface OnScratchListener {
        void OnScratchEnough();
    }

    private boolean surfaceReady = false;

    private AsyncTask<Void, Void, Float> coverageTask;

    @SuppressLint("StaticFieldLeak")
    private void checkCoverage() {
        // Both checks are skipped unless one of the thresholds is above 0.
        if (surfaceReady && bitmap != null && (scratchThreshold > 0 || scratchMoreThreshold > 0)) {
            // No task is started when there is no listener, or when both flags are already set.
            if ((scratchMoreListener != null || scratchListener != null) && !(moreNotified.get() && enoughNotified.get())) {
                if (coverageTask != null) {
                    // A newer frame replaces the pending count; a cancelled AsyncTask calls
                    // onCancelled instead of onPostExecute, so its stale result is dropped.
                    coverageTask.cancel(true);
                }
                coverageTask = new AsyncTask<Void, Void, Float>() {
                    @Override
                    protected Float doInBackground(Void... params) {
                        // Fraction of fully transparent (scratched) pixels, read from a whole frame
                        int width, height;
                        int[] pixels;
                        synchronized (ScratchView.this) {
                            width  = bitmap.getWidth() ;
                            height = bitmap.getHeight();
                            // The pixels are copied under the lock so onSizeChanged cannot recycle
                            // the bitmap mid-read; the counting then runs without the lock. The
                            // whole bitmap counts, padding included.
                            pixels = new int[width * height];
                            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        }
                        float transPixels = 0;
                        for (int pixel : pixels) {
                            if (Color.alpha(pixel) == 0) {
                                transPixels++;
                            }
                        }
                        // For a 100 x 200 bitmap with 5,000 transparent pixels, coverage is 5000 /
                        // 100 / 200 = 0.25.
                        return (transPixels / width) / height;
                    }
                    @Override
                    protected void onPostExecute(Float coverage) {
                        super.onPostExecute(coverage);
                        try {
                            // onPostExecute runs on the UI thread. With threshold 0.2 and coverage
                            // 0.25 this branch runs, and compareAndSet lets it call the listener
                            // only the first time.
                            if (scratchMoreThreshold < coverage) {
                                if (moreNotified.compareAndSet(false, true)) {
                                    if (scratchMoreListener != null) {
                                        scratchMoreListener.OnScratchMore();
                                    }
                                }
                            }
                            if (scratchThreshold < coverage) {
                                if (enoughNotified.compareAndSet(false, true)) {
                                    if (scratchListener != null) {
                                        // Unlike the more listener, which is called directly, the
                                        // enough listener runs in a later posted runnable.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scratchListener.OnScratchEnough();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();
            }
        }
    }
}
