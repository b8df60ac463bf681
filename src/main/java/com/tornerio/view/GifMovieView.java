/*
 * Draws an android.graphics.Movie scaled to fit and centred, picking the frame from the time
 * elapsed since its first draw. onDraw ends with invalidate, so once a movie is set the view
 * redraws continuously and the animation loops.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF图片: draws the Movie given to {@link #setMovie}, fitted and centred, frame after frame.
 */
@SuppressWarnings("deprecation")
public class GifMovieView extends View {

	private Movie mMovie;
	private long mMovieStart;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws through the software canvas only.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovie(Movie movie) {
		mMovie = movie;
		// 0 means not started yet, so the next onDraw records the start time and a new movie plays
		// from its first frame.
		mMovieStart = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// A single-frame GIF has no duration.
		int duration = mMovie.duration();
		if (duration == 0) {
			// Also keeps the modulo below from dividing by zero.
			duration = 1000;
		}
		// With a duration of 2000 ms and 4500 ms elapsed, the frame at 500 ms is shown.
		mMovie.setTime((int) ((now - mMovieStart) % duration));

		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Keeps the animation loop going. A missing or empty movie returns early above, so it
		// stops redrawing.
		invalidate();
	}
}
