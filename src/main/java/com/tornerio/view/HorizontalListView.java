/*
 * AdapterView that creates one child per adapter item, measures each at its natural width and
 * places them side by side, shifted left by mCurrentX. Views are not recycled: every item's view
 * is created again whenever the data or the size changes. Scrolling changes mCurrentX, either
 * directly on a drag or through the Scroller on a fling or scrollTo, then requests layout.
 * onLayout reads the Scroller, clamps the offset to [0, mMaxX] and positions the children, and
 * keeps requesting layout while the Scroller runs. Taps are matched to items by hit-testing the
 * children.
 */
package com.tornerio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表 (the folder path bar): every item of the adapter is laid out in one row and the
 * row is scrolled by dragging, flinging or {@link #scrollTo(int)}.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Scroll offset of the row, from 0 to mMaxX. */
	private int mCurrentX = 0;
	/**
	 * Largest scroll offset, the row width minus the view width, recomputed on every layout. It is
	 * 0 when the whole row fits.
	 */
	private int mMaxX = 0;
	/**
	 * Set by adapter changes to make the next onLayout rebuild every child.
	 */
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// Data that is no longer valid sends the row back to its start.
			mCurrentX = 0;
			mScroller.forceFinished(true);
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The previous adapter stops notifying this view, so its later changes no longer
			// rebuild the row.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mCurrentX = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	/**
	 * Nothing is ever selected in the path bar.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at this position starts at the left edge (as far as the row allows).
	 */
	@Override
	public void setSelection(int position) {
		// Only positions that already have a child count. Before the first layout there are none,
		// so the call does nothing.
		if (position >= 0 && position < getChildCount()) {
			// A child's left already has mCurrentX subtracted, so adding the offset back gives its
			// place in the row. With mCurrentX 50 and a child at left 120, the target is 170.
			scrollTo(mCurrentX + getChildAt(position).getLeft());
		}
	}

	/**
	 * 滚动到x位置; the offset is kept between the start and the end of the row, so
	 * Integer.MAX_VALUE shows the last item.
	 */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		// Animates from the current offset. The target is not clamped here: onLayout pins it at
		// mMaxX and stops the Scroller, so Integer.MAX_VALUE ends at the last item.
		mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// A new size also rebuilds, because the children are measured against getHeight.
		if (mDataChanged || changed) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Passing null as convertView creates a fresh view for every item on each rebuild.
				addAndMeasureChild(mAdapter.getView(i, null, this));
			}
		}

		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			rowWidth += getChildAt(i).getMeasuredWidth();
		}
		// Children 120 + 80 + 200 = 400 wide in a view 300 wide give mMaxX = 100.
		mMaxX = Math.max(0, rowWidth - getWidth());

		// computeScrollOffset advances the animation to the current time and returns false once it
		// has finished.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		}
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Items scrolled past the left edge are laid out at negative x.
		int childLeft = -mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}

		// The Scroller does not move anything by itself, so each posted layout pulls the next
		// offset until the animation finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void addAndMeasureChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, params, true);
		// An UNSPECIFIED width lets each item take its natural width. A MATCH_PARENT item gets
		// exactly the view height, and any other item gets at most that height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(),
						params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, but the detector still gets every event, even one a child
		// handled. This lets a drag start on a clickable item.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling where it is.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, so adding it moves the content
			// with the finger. onLayout clamps any overshoot.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated for the same reason, and the fling is bounded to the range 0
			// to mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Children are added one per item in adapter order, so the child index is the
					// adapter position.
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};
}
