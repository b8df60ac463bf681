/*
 * Draws a horizontal progress bar in three layers: a grey rounded rectangle filling the view, a
 * colored rounded rectangle whose width is progress/max of the view width, and the percentage in
 * white text. The setters store their value and call postInvalidate, so they may be called from
 * any thread. onDraw rebuilds the rectangles from the current size every time.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomHorProgress  extends View {

	private int mBgColor = Color.rgb(164, 164, 164);
	private int mColor = Color.rgb(99, 107, 202);
	private int mTextColor = Color.rgb(255, 255, 255);
	
	private Paint mBgPaint;
	private Paint mPaint;
	private Paint mTextPaint;
	
	private RectF mBgRect,mRect;
	


	private float textWidth;
	private int width,height;
	private int mMaxProgress = 100;
	private int mProgress = 0;
	
	public CustomHorProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable();
	}

	private void initVariable(){
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(mBgColor);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        
        mTextPaint = new Paint();  
        mTextPaint.setAntiAlias(true);  
        mTextPaint.setColor(mTextColor); 
        mTextPaint.setTextSize(20);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		mBgRect = new RectF(0,0,width,height);
		canvas.drawRoundRect(mBgRect, 10, 10, mBgPaint);
		if(mProgress > 0){
			// Computed in double so integer division does not truncate; for example, progress 30
			// of 100 on a 400-pixel view gives 120 pixels.
			mRect = new RectF(0,0,(float) (width*(mProgress*1.0/mMaxProgress)),height);
			canvas.drawRoundRect(mRect, 10, 10, mPaint);
		}
		textWidth = mTextPaint.measureText(mProgress+"%");
		// The text's right edge sits at the horizontal middle, and its baseline at height/4*3 in
		// integer math, so a height of 50 gives 36.
		canvas.drawText(mProgress+"%", width/2-textWidth, height/4*3, mTextPaint);
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.mMaxProgress = maxProgress;
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		postInvalidate();
	}
	
	
	
}
