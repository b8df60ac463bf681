/*
 * Draws a Wi-Fi signal gauge in layers: a white background, a grey 270-degree track starting at
 * 135 degrees (lower left, running clockwise over the top to lower right), a filled arc
 * proportional to wifiSignalNum out of 100, the wifisignal bitmap inside the ring, the number as
 * text, and a dot at the end of the fill. setWifiSignalNum stores the value and invalidates.
 * onDraw recomputes all geometry from the canvas size, centering a square of the smaller side. The
 * padding fields are dp and pass through dip2px, while circle_radius and progress_width are used
 * as raw pixels.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tornerio.ui.R;

public class CustomProgressbarView extends View {
	private Paint paint;
	private int screen_W, screen_H;
	private int screen_W_Center, screen_H_Center;
	private int progressbarHW;
	private int progressbarHW_Center;
	private int center_x,center_y;;
	private int progressbarW,progressbarH;
	private int pading_rela=28;
	private int pading_rootUI=15;
	private int pading_pic=10;
	private int circle_radius=18;
	private int progress_width=20;
	private int pading_text=15;
	private float startAngle=135;//开始角度
	private float sweepAngle=270;//进度条进度最大角度
	private int wifiSignalNum=0;
	private Context context;
	private int wifiSignalNum_textSize=55;
	
	private float textSize_pai=10.69f;
	private Bitmap bitmap_wifisingal;
	public CustomProgressbarView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CustomProgressbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomProgressbarView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		bitmap_wifisingal=BitmapFactory.decodeResource(context.getResources(), R.drawable.wifisignal);
	}
	
	public int getWifiSignalNum() {
		return wifiSignalNum;
	}

	public void setWifiSignalNum(int wifiSignalNum) {
		this.wifiSignalNum = wifiSignalNum;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		screen_W=canvas.getWidth();
		screen_H=canvas.getHeight();
		if (screen_W <= screen_H) {
			progressbarHW=screen_W;
		} else {
			progressbarHW=screen_H;
		}
		screen_W_Center=screen_W>>1;
		screen_H_Center=screen_H>>1;
		progressbarHW_Center=progressbarHW>>1;
		// center_x and center_y are the top-left corner of the centered square, not its center.
		// For example, a 400x300 canvas gives a 300-pixel square with center_x = 200-150 = 50 and
		// center_y = 0, so progressbarW and progressbarH, 350 and 300, are its right and bottom.
		center_x=screen_W_Center-progressbarHW_Center;
		center_y=screen_H_Center-progressbarHW_Center;
		progressbarW=progressbarHW+center_x;
		progressbarH=progressbarHW+center_y;

		//画整个布局背影颜色
		paint.setStyle(Paint.Style.FILL);
		final RectF rectF_all_white_background=new RectF(0, 0,screen_W,screen_H);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rectF_all_white_background , paint);
		
		//画进度条背影颜色
		final RectF rectF_progressbar_background_color=createRextF(center_x+circle_radius, center_y+circle_radius, progressbarW-circle_radius, progressbarH-circle_radius, pading_rootUI);
		paint.setStrokeWidth(progress_width);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(R.color.home_wifi_singal_strength_progressbar_background_color));
		// The track is inset by circle_radius pixels plus pading_rootUI dp, and the fill below is
		// built from the identical rectangle, so the two arcs coincide.
		canvas.drawArc(rectF_progressbar_background_color, startAngle, sweepAngle, false, paint);

		//扇形 剪切的角度
		final float sa=sweepAngle*wifiSignalNum/100;

		//画进度条
		final RectF rectF_progressbar_color=createRextF(center_x+circle_radius, center_y+circle_radius, progressbarW-circle_radius, progressbarH-circle_radius, pading_rootUI);
		paint.setColor(context.getResources().getColor(R.color.home_wifi_singal_strength_progressbar_color));
		// The fill sweep is 270*wifiSignalNum/100 in float; for example, a signal of 60 sweeps 162
		// degrees, ending at 297.
		canvas.drawArc(rectF_progressbar_color, startAngle, sa, false, paint);
		
		//画WIFI图片
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The bitmap box is inset from the square by 28+15+10 = 53 dp, which keeps the bitmap
		// inside the ring.
		final RectF rectF_pic=createRextF(center_x, center_y, progressbarW, progressbarH, pading_rela+pading_rootUI+pading_pic);
		canvas.drawBitmap(bitmap_wifisingal, null,rectF_pic, paint);

		

		//画信号强度数字
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.home_wifi_singal_strength_progressbar_text_color));
		paint.setTextAlign(Paint.Align.CENTER);
		// createRextF_text sets a new size on this same paint object, so that size, not this one,
		// applies at drawText and to the font metrics.
		paint.setTextSize(dip2px(context,wifiSignalNum_textSize));
	    // The text box starts at half of progressbarH, which puts the number in the lower half of
	    // the gauge.
	    final RectF rectF_text=createRextF_text(center_x, progressbarH>>1, progressbarW, progressbarH, pading_rela+pading_rootUI+pading_pic+pading_text);
	    final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
	    // Centers the glyphs vertically in the box. For a box with top 100 and height 80, and
	    // metrics top -40 and bottom 10, the baseline is 100 + (80-10-40)/2 + 40 = 155, so the
	    // glyphs span 115 to 165, centered on 140.
	    float baseline = rectF_text.top + (rectF_text.bottom - rectF_text.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
	    paint.setTextAlign(Paint.Align.CENTER);
	    canvas.drawText(""+wifiSignalNum, rectF_text.centerX(), baseline, paint);
		
		//画圆点
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(55, 151, 237));
		// Places the dot center on the track at angle startAngle + sa; at signal 0 the angle is
		// 135, where the cosine is about -0.707 and the sine about +0.707, which puts the dot at
		// lower left.
		final int cy = (int) (screen_W_Center+ ((screen_W_Center-circle_radius-dip2px(context,pading_rootUI)) * Math.sin((((Math.PI / 180) * (startAngle + sa))))));
		final int cx = (int) (screen_H_Center+ ((screen_H_Center-circle_radius-dip2px(context,pading_rootUI)) * Math.cos((((Math.PI / 180) * (startAngle + sa))))));
		canvas.drawCircle(cx, cy, circle_radius, paint);
	}
	
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
		// 10 dp at density 1.5 gives 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 根据原始RectF的left和top生成新的RectF并且减去pading 
	 * @param pading dp值
	 */
	private RectF createRextF(float left,float top,float right,float bottom,float pading){
		// Only the padding argument is in dp and is converted here; the coordinate arguments are
		// already pixels.
		pading=dip2px(context, pading);
		return new RectF(left+pading,top+pading, right-pading, bottom-pading);
	}
	
	
	/**
	 * Insets left, right and bottom by pading dp plus 6 dp, but the top by 6 dp only. As a side
	 * effect it sets the field paint's text size from the box width.
	 */
	private RectF createRextF_text(float left,float top,float right,float bottom,float pading){
		pading=dip2px(context, pading);
		float pading_top=dip2px(context, 6);
		float textSize_w=right-pading-pading_top-(left+pading+pading_top);
		RectF rectF=new RectF(left+pading+pading_top,top+pading_top, right-pading-pading_top, bottom-pading-pading_top);
		// The width is divided by textSize_pai and treated as dp; for example, a 214-pixel width
		// gives about 20, which is 30 pixels at density 1.5.
		float size=(textSize_w)/textSize_pai;
		this.paint.setTextSize(dip2px(context,size));
		return rectF;
	}
	
	
}
