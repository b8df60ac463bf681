/*
 * Draws a circular progress ring with three parts: a full background circle, an arc starting at 90
 * degrees (the bottom, since canvas angles run clockwise from 3 o'clock) whose sweep is
 * proportional to progress, and a small dot at the arc's leading end. setProgress stores the value
 * and posts a redraw, so it can be called from any thread. onDraw recomputes all geometry from the
 * smaller side of the view.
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

public class CustomCircleProgress  extends View {

	private int mCircleColor = Color.rgb(0, 188, 129);
	private int mRingColor = Color.rgb(101, 195, 228);
	private Paint mRingPaint;
	private Paint mRingBgPaint;
	private Paint mPointPaint;
	/**
	 * Serves both as the dot radius and as the ring's inset from the edges, so the dot sits
	 * centered on the ring's stroke.
	 */
	private float mRadius = 5;
	private float mStrokeWidth;
	
	private int mXCenter;
	private int mYCenter;
	private float cx,cy;
	
	/**
	 * The progress maximum, fixed at 100 because nothing changes it.
	 */
	private int mTotalProgress = 100;
	private int mProgress = 0;
	
	private float startAngle = 90;
	private float swpAngle = 0;
	
	public CustomCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = Utils.dip2px(context, 2);
		initVariable();
	}

	private void initVariable(){
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        
        mRingBgPaint = new Paint();
        mRingBgPaint.setAntiAlias(true);
        mRingBgPaint.setColor(mCircleColor);
        mRingBgPaint.setStyle(Paint.Style.STROKE);
        mRingBgPaint.setStrokeWidth(mStrokeWidth);
        
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(mRingColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the smaller dimension, so the ring fits a square anchored at the top-left. For
		// example, a 300x200 view gives a 200-pixel square centered at (100,100).
		int height = getWidth()>=getHeight()?getHeight():getWidth();
		mXCenter = height / 2;
        mYCenter = height / 2;
		canvas.drawCircle(mXCenter, mYCenter, height/2-mRadius, mRingBgPaint);

		if(mProgress>0){
			RectF oval = new RectF();
			oval.left = mRadius;
			oval.top  = mRadius;
			oval.right = height-mRadius;
			oval.bottom=height-mRadius;
			// For example, progress 25 of 100 sweeps 90 degrees, ending at 180, the left side.
			swpAngle = ((float)mProgress/(float)mTotalProgress)*360;
			canvas.drawArc(oval, startAngle, swpAngle, false,mRingPaint);
		}
		// Places the dot on the ring at startAngle+swpAngle, using mXCenter for both axes because
		// the two centers are equal; at 0 sweep the angle is 90, so sin is 1 and the dot sits at
		// the bottom.
		cy = (float) (mXCenter + ((mXCenter-mRadius) * Math.sin((((Math.PI/180)*(startAngle+swpAngle))))));
		cx = (float) (mXCenter + ((mXCenter-mRadius) * Math.cos((((Math.PI/180)*(startAngle+swpAngle))))));
		canvas.drawCircle(cx, cy, mRadius, mPointPaint);
	}
	
	public void setProgress(int progress){
		mProgress = progress;
		postInvalidate();
	}
	
}
