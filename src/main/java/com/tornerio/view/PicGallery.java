/*
 * Gallery that divides gestures between paging and zooming the selected DragImageView.
 * onTouchEvent feeds the optional double-tap detector, then follows the distance between two
 * fingers to zoom around their midpoint; while isZooming is set, onScroll and onFling do nothing.
 * When the picture is zoomed, onScroll drags it and hands the motion to the Gallery only once an
 * edge stops it, and onFling is refused. When the picture is fitted, a fling becomes a D-pad key
 * press, so the Gallery moves exactly one item.
 */
package com.tornerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 图片浏览Gallery: a fling moves one picture; on a {@link DragImageView} two fingers zoom, a drag
 * moves a zoomed picture until its edge, and the detector set by {@link #setDetector} with a
 * {@link MySimpleGesture} zooms in or back on a double tap.
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

	private GestureDetector detector;
	/** True while two fingers zoom the picture. */
	private boolean isZooming = false;
	/**
	 * Finger spacing at the previous move. Each move zooms by new/old, so the small steps multiply
	 * into the whole pinch.
	 */
	private float oldDist;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		View view = getSelectedView();
		if (view instanceof DragImageView) {
			DragImageView imageView = (DragImageView) view;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only a second finger starts a pinch. A third finger leaves the pinch as it is.
				if (event.getPointerCount() == 2) {
					oldDist = spacing(event);
					isZooming = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isZooming && event.getPointerCount() >= 2) {
					float newDist = spacing(event);
					if (oldDist > 0) {
						// A spacing going from 100 to 150 zooms by 1.5. The midpoint is turned
						// into image view coordinates by subtracting the view's left and top.
						imageView.zoom(newDist / oldDist,
								(event.getX(0) + event.getX(1)) / 2 - imageView.getLeft(),
								(event.getY(0) + event.getY(1)) / 2 - imageView.getTop());
					}
					oldDist = newDist;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The count still includes the finger being lifted, so 2 means one finger remains
				// and the pinch ends.
				if (event.getPointerCount() <= 2) {
					isZooming = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isZooming = false;
				break;
			}
		}
		// The Gallery still receives every event, even during a pinch; onScroll and onFling below
		// ignore those gestures.
		return super.onTouchEvent(event);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (isZooming) {
			return true;
		}
		View view = getSelectedView();
		if (view instanceof DragImageView && ((DragImageView) view).isZoomed()) {
			// The picture moves first; the gallery scrolls only once the picture edge is reached.
			float moved = ((DragImageView) view).drag(-distanceX, -distanceY);
			// No movement despite a horizontal distance means an edge has been reached, so the
			// Gallery scrolls instead. A purely vertical move is used up here.
			if (moved != 0 || distanceX == 0) {
				return true;
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View view = getSelectedView();
		if (isZooming || (view instanceof DragImageView && ((DragImageView) view).isZoomed())) {
			return false;
		}
		// A positive velocityX means the finger moved right, which maps to the left key and the
		// previous picture. Key handling moves one item, whereas Gallery's own fling can pass
		// several.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	/**
	 * 双击: zooms a fitted picture to twice its size at the tap, and a zoomed one back to fit.
	 */
	public class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView();
			if (view instanceof DragImageView) {
				DragImageView imageView = (DragImageView) view;
				if (imageView.isZoomed()) {
					imageView.fitImage();
				} else {
					// Zooms to twice the fitted size, with the tap point turned into image view
					// coordinates.
					imageView.zoomTo(2.0f, e.getX() - imageView.getLeft(), e.getY() - imageView.getTop());
				}
				return true;
			}
			return false;
		}
	}
}
