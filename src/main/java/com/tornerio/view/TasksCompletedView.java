/*
 * Draws a circular progress indicator in onDraw: a translucent filled disc, a grey ring on its
 * edge, a coloured arc whose sweep is mProgress out of mTotalProgress of a full turn, and the
 * number with a percent sign in the middle. The paints are built once in the constructor and only
 * read afterwards, and setProgress stores the value and asks for a redraw.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tornerio.utils.Utils;

/**
 * 圆形进度: a ring filled clockwise from the top by the progress, with the percentage inside.
 */
public class TasksCompletedView extends View {

	private int mCircleColor = Color.argb(150, 0, 0, 0);
	private int mRingBgColor = Color.rgb(164, 164, 164);
	private int mRingColor = Color.rgb(99, 107, 202);
	private int mTextColor = Color.rgb(255, 255, 255);

	private Paint mCirclePaint;
	private Paint mRingBgPaint;
	private Paint mRingPaint;
	private Paint mTextPaint;
	private float mStrokeWidth;

	private int mTotalProgress = 100;
	private int mProgress = 0;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before initVariable because both ring paints take this width, and onDraw later uses
		// it to pull the radius in.
		mStrokeWidth = Utils.dip2px(context, 4);
		initVariable(context);
	}

	private void initVariable(Context context) {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRingBgPaint = new Paint();
		mRingBgPaint.setAntiAlias(true);
		mRingBgPaint.setColor(mRingBgColor);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		mRingBgPaint.setStrokeWidth(mStrokeWidth);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(Utils.dip2px(context, 14));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float xCenter = getWidth() / 2f;
		float yCenter = getHeight() / 2f;
		// Half a stroke is taken off so the ring's outer edge meets the shorter side: a 100 by 80
		// px view with a 12 px stroke gives 40 - 6 = 34.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mStrokeWidth / 2;

		canvas.drawCircle(xCenter, yCenter, radius, mCirclePaint);
		// Same radius as the disc and drawn after it, so the ring covers the disc's edge.
		canvas.drawCircle(xCenter, yCenter, radius, mRingBgPaint);
		if (mProgress > 0) {
			RectF oval = new RectF(xCenter - radius, yCenter - radius, xCenter + radius, yCenter + radius);
			// Minus 90 degrees starts the arc at twelve o'clock and the sweep runs clockwise; the
			// float cast keeps the division from truncating, so 25 of 100 sweeps 90 degrees
			// instead of 0.
			canvas.drawArc(oval, -90, ((float) mProgress / mTotalProgress) * 360, false, mRingPaint);
		}
		String text = mProgress + "%";
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// drawText places the baseline; ascent is negative and descent positive, so subtracting
		// half their sum puts the glyphs' middle on yCenter.
		canvas.drawText(text, xCenter, yCenter - (fm.ascent + fm.descent) / 2, mTextPaint);
	}

	/**
	 * @param progress 0 to 100
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate queues the redraw on the UI thread, so this may be called from a worker
		// thread.
		postInvalidate();
	}
}
