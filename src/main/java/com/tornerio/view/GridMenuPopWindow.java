/*
 * A popup menu that shows a grid of items from the caller's adapter, anchored to the bottom of the
 * window and raised by the parent view's height. Tapping an item forwards the tap to the caller's
 * listener and then dismisses the popup; close also dismisses it. All setup happens in the
 * five-argument constructor. The AttributeSet constructor leaves the grid, parent and listener
 * unset, so showAtUp and item taps need the full constructor.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

public class GridMenuPopWindow extends PopupWindow {

	/**
	 * 视图引用
	 */
	private View mBaseView;
	private GridView gridView;
	private int popHeight =  -1;
	private View parentView;
	private OnItemClickListener clickListener;
	private Context context;
	
	public GridMenuPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridMenuPopWindow(Context context, BaseAdapter baseAdapter, View parentView, OnItemClickListener clickListener, OnDismissListener dismissListener) {
		this.context = context;
		this.clickListener = clickListener;
		this.parentView = parentView;
		mBaseView = View.inflate(context, R.layout.menu_popu_window, null);
		gridView = (GridView) mBaseView.findViewById(R.id.menu_grid);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setAdapter(baseAdapter);
		this.setOnDismissListener(dismissListener);
		this.setContentView(mBaseView);
		// The width is read once here, so parentView must already be laid out; before layout,
		// getWidth returns 0.
		this.setWidth(parentView.getWidth());
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, touches outside
		// the popup can dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void showAtUp(){
		LogUtils.e("==============>"+parentView.getHeight()+"---->"+Utils.dip2px(context, 200));
		// With Gravity.BOTTOM, y is an offset upward from the window's bottom, so the popup's
		// bottom edge sits one parent height above it.
		showAtLocation(parentView, Gravity.BOTTOM, 0,parentView.getHeight() );
	}
	
	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * the constructor attaches it to the grid.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The caller's listener, which must be non-null, runs before dismiss, so the popup is
			// still showing during the callback.
			clickListener.onItemClick(parent, view, position, id);
			
			dismiss();
		}

	};
	

	/**
	 * 把菜单框关掉
	 */
	public void close() {
		dismiss();
	}

	

}
