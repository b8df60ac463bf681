/*
 * Draws a radar-style backdrop of three concentric rings and a crosshair centred in the view, and
 * hands out random points inside those rings, given as offsets from the centre, for placing small
 * images. onDraw recomputes the centre and the three radii from the current size. The ring getters
 * build a Circle from those radii on first use and keep it. getPoint picks one of those rings and
 * passes it to getRadom. Because each Circle copies the radii when it is built, the rings should
 * be requested only after onDraw has run; before that the radii are still 0.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描效果的View
 */
public class ScanView extends View {

	private int mWidth, mHeight; // 控件的宽高

	private Coordinate mCenter; // 圆心

	private int mRadius1; // 内圆
	private int mRadius2; // 中圆
	private int mRadius3; // 外圆

	private Circle mFirstCircle; // 第一圈
	private Circle mSecondCircle; // 第二圈
	private Circle mThirdCircle; // 第三圈
	
	private Context context;

	public ScanView(Context context) {
		super(context);
		this.context = context;
	}

	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int maxCircleNum = 3;

	public int getMaxCircleNum() {
		return maxCircleNum;
	}

	public Coordinate getmCenter() {
		return mCenter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取宽高
		mWidth = getWidth();
		mHeight = getHeight();
		// 获取圆心
		mCenter = new Coordinate(mWidth / 2, mHeight / 2);

		Paint paint = new Paint();
		paint.setAntiAlias(true);// 画笔为抗锯齿
		paint.setStyle(Paint.Style.STROKE);// 设置画笔类型为描边
		paint.setColor(Color.argb(234, 255, 255, 255));// 设置画笔颜色为半透明白色
		paint.setStrokeWidth(2);// 线宽

		// Integer division truncates before multiplying: a width of 725 gives 72 * 2 = 144, not
		// 145.
		mRadius1 = mWidth / 10 * 2;// 设置内圆半径为控件宽度的2/10
		canvas.drawCircle(mCenter.getX(), mCenter.getY(), mRadius1, paint);// 画内圆

		// The middle and outer rings use lower alpha (93, then 46), so they fade outward from the
		// inner ring.
		paint.setColor(Color.argb(93, 255, 255, 255));
		mRadius2 = mWidth / 10 * 3;// 设置中圆半径为控件宽度的3/10
		canvas.drawCircle(mCenter.getX(), mCenter.getY(), mRadius2, paint);// 画中圆

		paint.setColor(Color.argb(46, 255, 255, 255));
		mRadius3 = mWidth / 10 * 4;// 设置外圆半径为控件宽度的4/10
		canvas.drawCircle(mCenter.getX(), mCenter.getY(), mRadius3, paint);// 画外圆

		// The crosshair reuses the stroke paint at the middle ring's alpha, and both lines cross
		// the whole view through the centre.
		paint.setColor(Color.argb(93, 255, 255, 255));

		// 十字分割线
		canvas.drawLine(0, mCenter.getY(), mWidth, mCenter.getY(), paint);
		canvas.drawLine(mCenter.getX(), 0, mCenter.getX(), mHeight, paint);


	}

	/**
	 * 获取第一个圆
	 * 
	 * @return
	 */
	public Circle getFirstCicle() {
		if (mFirstCircle == null) {
			mCenter = this.getCircleCenterPoint();
			mFirstCircle = new Circle(mCenter, mRadius1, 0);
		}
		return mFirstCircle;
	}

	/**
	 * 获取第二个圆
	 * 
	 * @return
	 */
	public Circle getSecondCirclr() {
		if (mSecondCircle == null) {
			mCenter = this.getCircleCenterPoint();
			mSecondCircle = new Circle(mCenter, mRadius2, mRadius1);
		}
		return mSecondCircle;
	}

	/**
	 * 获取第三个圆
	 * 
	 * @return
	 */
	public Circle getThirdCircle() {
		if (mThirdCircle == null) {
			mCenter = this.getCircleCenterPoint();
			mThirdCircle = new Circle(mCenter, mRadius3, mRadius2);
		}
		return mThirdCircle;
	}

	/**
	 * 圆心坐标
	 * 
	 * @return
	 */
	public Coordinate getCircleCenterPoint() {
		if (mCenter == null) {
			mCenter = new Coordinate(getWidth() / 2, getHeight() / 2);
		}
		return mCenter;
	}

	/**
	 * 获取第几栈的点
	 * 
	 * @param circleIndex
	 *            栈的序号，范围 1 到 getMaxCircleNum()
	 * @param drawwidth
	 *            //绘制小图的宽
	 * @return Coordinate点实例
	 */
	public Coordinate getPoint(int circleIndex, int drawwidth) {
		// Stays null when circleIndex is outside 1 to getMaxCircleNum() or when the image is wider
		// than the band checked below.
		Coordinate point = null;

		if (circleIndex > 0 && circleIndex <= this.getMaxCircleNum()) {
			Circle thirdCircle = getThirdCircle();

			// This width check always uses the outer ring's band, mRadius3 minus mRadius2, for
			// every ring index. With a width of 1000 the band is 400 - 300 = 100, so a drawwidth
			// of 80 passes and 120 returns null.
			if (drawwidth <= thirdCircle.getmRadius() - thirdCircle.getRadius()) {
				point = new Coordinate();

				if (circleIndex == 1) {
					point = getRadom(getFirstCicle());
				} else if (circleIndex == 2) {
					point = getRadom(getSecondCirclr());
				} else if (circleIndex == 3) {
					point = getRadom(getThirdCircle());
				}
			}
		}

		return point;
	}


	/**
	 * 在圆栈内随机获得一个一个坐标（保证小图不超出栈的范围）
	 * 
	 * @param circle
	 * @return
	 */
	private Coordinate getRadom(Circle circle) {
		int x = 0;
		int y = 0;
		// The distance from the centre is uniform from the ring's inner radius (inclusive) to its
		// outer radius (exclusive). For ring 2 of a 1000-pixel-wide view that is 200 up to under
		// 300.
		double random = Math.random()
				* (circle.getmRadius() - circle.getRadius())
				+ circle.getRadius();
		int angle = (int) (Math.random() * 360); // 360度的圆周

		// angle is 0 to 359. Dividing by 90 gives a quadrant factor of 0 to 3, and the remainder,
		// 0 to 89, becomes the angle within that quadrant. For 250 the factor is 2 and the angle
		// is 70.
		int quadrantFactor = angle / 90; // 象限因子
		angle = angle % 90; // 角度

		double _x = random * Math.sin(angle);
		double _y = random * Math.cos(angle);

		// The tests run in order: factor 0 matches %4, 3 matches %3, 2 matches %2, and 1 falls
		// through to %1, so each factor reaches exactly one branch.
		if (quadrantFactor % 4 == 0) {
			// 第一象限

			x = (int) _y;
			y = (int) -_x;

		} else if (quadrantFactor % 3 == 0) {
			// 第二象限

			x = (int) -_y;
			y = (int) -_x;

		} else if (quadrantFactor % 2 == 0) {
			// 第三象限

			x = (int) -_x;
			y = (int) _y;

		} else if (quadrantFactor % 1 == 0) {
			// 第四象限

			x = (int) _y;
			y = (int) _x;

		}

		// This is an offset from the centre, not a view coordinate; add the centre's x and y to
		// place it in the view.
		return new Coordinate(x, y);
	}

	/**
	 * 栈对象
	 */
	public class Circle {
		private Coordinate centerPoint;
		private int mRadius;
		private int radius;

		public Coordinate getCenterPoint() {
			return centerPoint;
		}

		public int getmRadius() {
			return mRadius;
		}

		public int getRadius() {
			return radius;
		}

		/**
		 * 构造函数
		 * 
		 * @param centerPoint
		 *            //圆心
		 * @param mRadius
		 *            //外径
		 * @param radius
		 *            //内径
		 */
		public Circle(Coordinate centerPoint, int mRadius, int radius) {
			this.centerPoint = centerPoint;
			this.mRadius = mRadius;
			this.radius = radius;
		}
	}

	/**
	 * 相对中心点的对象
	 */
	public class Coordinate {
		private int x;
		private int y;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		/**
		 * 构造函数
		 * 
		 * @param x
		 * @param y
		 */
		public Coordinate(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Coordinate() {

		}
	}
	

}
