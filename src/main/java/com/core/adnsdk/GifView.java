/*
 * Plays a GIF through android.graphics.Movie, and falls back to normal image drawing when no movie
 * is set. Loading a movie clears the drawable and requests a new layout. onMeasure computes a
 * scale that covers the measured size, and onLayout centres the scaled movie. While the view is
 * not paused, onDraw advances the movie time from the wall clock and schedules the next redraw,
 * but only when the visible flag is set. The screen and visibility callbacks update that flag.
 * Pausing freezes movieTime, and resuming shifts the start time so playback continues from the
 * same frame.
 */
package com.core.adnsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ErrorUtils;
import unnamed.Logger;

public class GifView extends RoundedCornerImageView {

	private Movie movie;
	private int measuredWidth;
	private int measuredHeight;

	private float offsetX;
	private float offsetY;
	private float scale;
	private long movieStartTime;
	private int movieTime;

	private volatile boolean paused;
	private boolean visible = true;

	public GifView(Context context) {
		super(context);
		if (VersionUtils.hasHoneycomb()) {
			// Uses a software layer on API levels where layer types exist.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (VersionUtils.hasHoneycomb()) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public boolean loadGifFile(String filePath) {
		boolean ok = false;
		// Only paths with the extension "gif" are opened; any other path returns false.
		if (ErrorUtils.getFileExtension(filePath).equals("gif")) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(new File(filePath)), 16384);
				ok = loadGifFile(is);
			} catch (Exception e) {
				Logger.d("GifView", "loadGifFile: error = " + ErrorUtils.toMessage(e));
			} finally {
				if (is != null) {
					try {
						// The stream is closed here on both success and failure.
						is.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return ok;
	}

	public boolean loadGifFile(InputStream is) {
		boolean ok = false;
		if (is != null) {
			// Marks the buffered stream with the same 16384-byte limit as its buffer, then
			// decodes.
			is.mark(16384);
			Movie tmpMovie = Movie.decodeStream(is);
			setMovie(tmpMovie);
			// A null decode result is still set, which clears any current movie, and the method
			// returns false.
			ok = tmpMovie != null;
		}
		return ok;
	}

	/*
	Sets movie resource
	*/
	public void setMovieResource(int movieResourceId) {
		setMovie(Movie.decodeStream(getResources().openRawResource(movieResourceId)));
	}

	/*
	Sets the movie
	*/
	public void setMovie(Movie movie) {
		setImageDrawable(null);
		this.movie = movie;
		requestLayout();
	}

	/*
	Gets movie
	*/
	public Movie getMovie() {
		return movie;
	}

	/*
	Sets the current movie time
	*/
	public void setMovieTime(int time) {
		movieTime = time;
		invalidate();
	}

	/*
	Pauses or resumes the animation and redraws the current frame
	*/
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Example: paused at movieTime 700 and resumed at now=10000, the start time becomes
			// 9300, so the next updateMovieTime gives 700 again.
			movieStartTime = System.currentTimeMillis() - movieTime;
		}
		invalidate();
	}

	/*
	Check paused
	*/
	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			// A zero dimension uses a scale of 1. Example: a 200x100 movie in a 400x300 view gives
			// scaleW 2 and scaleH 3. The larger value, 3, is used, giving 600x300, which covers
			// the view and crops the width.
			float scaleW = movieWidth != 0 ? (float) getMeasuredWidth() / movieWidth : 1f;
			float scaleH = movieHeight != 0 ? (float) getMeasuredHeight() / movieHeight : 1f;
			scale = Math.max(scaleW, scaleH);
			measuredWidth = (int) (movieWidth * scale);
			measuredHeight = (int) (movieHeight * scale);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
		} else if (!paused) {
			// The time advances and a redraw is scheduled only while running; when paused, the
			// frozen frame is redrawn.
			updateMovieTime();
			drawMovie(canvas);
			scheduleRedraw();
		} else {
			drawMovie(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (movie != null) {
			// Centres the scaled movie. The offset is negative when the movie is larger than the
			// view, for example (400-600)/2 = -100.
			offsetX = (getWidth() - measuredWidth) / 2f;
			offsetY = (getHeight() - measuredHeight) / 2f;
			visible = getVisibility() == VISIBLE;
		}
	}

	@SuppressLint("NewApi")
	private void scheduleRedraw() {
		// When not visible, the draw loop stops until a visibility or screen callback calls this
		// again.
		if (visible) {
			// Uses postInvalidateOnAnimation on API 16 and later, and plain invalidate otherwise.
			if (VersionUtils.hasJellyBean()) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateMovieTime() {
		long now = System.currentTimeMillis();
		// The first running frame sets the start time.
		if (movieStartTime == 0) {
			movieStartTime = now;
		}
		int duration = movie.duration();
		// A zero duration is treated as 1000, which keeps the modulo away from zero. Example:
		// start 5000, now 6250 and duration 1000 give movieTime 250.
		if (duration == 0) {
			duration = 1000;
		}
		movieTime = (int) ((now - movieStartTime) % duration);
	}

	private void drawMovie(Canvas canvas) {
		movie.setTime(movieTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The canvas is scaled, so the offsets are divided by scale to land at screen positions.
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		scheduleRedraw();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		scheduleRedraw();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		scheduleRedraw();
	}

	/**
	 * Clears the drawable only when no movie is set.
	 */
	public void clean() {
		if (movie == null) {
			setImageDrawable(null);
		}
	}
}
