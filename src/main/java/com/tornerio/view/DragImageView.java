/*
 * Image view in MATRIX scale type whose single Matrix holds both the zoom and the pan. fitImage
 * works out the fitted scale and resets the matrix whenever the drawable or the size changes. zoom
 * and drag post their changes onto that same matrix, then checkBounds centres or pins the edges
 * before the matrix is applied. All zoom limits are relative to mFitScale, so they only hold once
 * fitImage has run on a laid-out view.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可拖动、缩放的图片: the image is fitted into the view and can then be zoomed (up to
 * {@link #MAX_ZOOM} times the fitted size) and dragged; {@link PicGallery} drives it.
 */
public class DragImageView extends ImageView {

	private static final float MAX_ZOOM = 4.0f;

	private Matrix mMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues, reused so that reading the scale does not allocate.
	 */
	private float[] mValues = new float[9];
	/** Scale at which the whole image fits the view. */
	private float mFitScale = 1.0f;

	public DragImageView(Context context) {
		super(context);
		// MATRIX mode makes setImageMatrix decide how the image is drawn.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 还原: fits the whole image into the view, centred.
	 */
	public void fitImage() {
		Drawable drawable = getDrawable();
		// Before layout the width is 0 and the fit would divide into nothing. onSizeChanged calls
		// this again once the view has a size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// A 1000x500 image in a 400x400 view gives min(0.4, 0.8) = 0.4: it is shown 400x200 and
		// moved down by (400-200)/2 = 100.
		mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		// Only uniform scales and translations are ever posted, so MSCALE_X is the current scale.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * @return true when the image is shown larger than its fitted size
	 */
	public boolean isZoomed() {
		// The 1% margin absorbs float rounding after zooming back down to the fitted size.
		return getScale() > mFitScale * 1.01f;
	}

	/**
	 * 以(px, py)为中心缩放 by this factor, kept between the fitted size and MAX_ZOOM times it.
	 */
	public void zoom(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// With fit 0.4, current scale 1.2 and factor 2, the target 2.4 is clamped to 1.6, and
		// posting 1.6/1.2 reaches it.
		float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_ZOOM));
		mMatrix.postScale(target / scale, target / scale, px, py);
		checkBounds();
		setImageMatrix(mMatrix);
	}

	/**
	 * Zooms to this multiple of the fitted size around (px, py).
	 */
	public void zoomTo(float zoom, float px, float py) {
		// Turns an absolute multiple into a relative factor: with fit 0.4, current 0.4 and zoom 2,
		// the factor is 2.
		zoom(mFitScale * zoom / getScale(), px, py);
	}

	/**
	 * 拖动图片 by (dx, dy), as far as the image edges allow.
	 *
	 * @return the horizontal distance the image really moved
	 */
	public float drag(float dx, float dy) {
		if (getDrawable() == null) {
			return 0;
		}
		mMatrix.getValues(mValues);
		float oldX = mValues[Matrix.MTRANS_X];
		mMatrix.postTranslate(dx, dy);
		checkBounds();
		setImageMatrix(mMatrix);
		mMatrix.getValues(mValues);
		// PicGallery uses this to tell whether an edge stopped the move: 0 means the image could
		// not move horizontally.
		return mValues[Matrix.MTRANS_X] - oldX;
	}

	/**
	 * Centres the image along a side where it is smaller than the view, and otherwise keeps the
	 * view covered.
	 */
	private void checkBounds() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		// Example: a view 400 wide with an image 300 wide at left 20 gives dx = 50 - 20 = 30,
		// which centres the image.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}
}
