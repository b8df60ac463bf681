/*
 * An ImageView subclass that draws exactly as ImageView does; onDraw only records the view's width
 * and height after the normal drawing.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

	private int mTextWidth;
	private Paint mTextPaint,mTextBgPaint;
	private int mTextColor = Color.rgb(255, 255, 255);
	private int mTextBgColor = Color.rgb(254, 161, 62);
	private int mwidth,mheight;

	private ImageView imageView;
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initVariable(){
		mTextBgPaint = new Paint();
		mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);

        mTextBgPaint = new Paint();
        mTextBgPaint.setColor(mTextBgColor);
		mTextBgPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// ImageView paints the image first, so anything drawn after this call appears on top of
		// it.
		super.onDraw(canvas);
		mwidth = getWidth();
		mheight = getHeight();
		
		
	}
	
}
