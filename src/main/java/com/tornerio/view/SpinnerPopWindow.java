/*
 * Shows adapter rows in a ListView inside a focusable popup of a given width and wrapping height,
 * and closes the popup once a row is picked. The main constructor inflates spinner_pop_window,
 * binds the adapter and installs itemClickListener2. That listener forwards each click to the
 * caller's listener and then dismisses the popup.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tornerio.ui.R;

/**
 * 自定义左面菜单选择框
 */
public class SpinnerPopWindow extends PopupWindow {
	private Context context;
	private ListView spinner_list;
	private BaseAdapter spinnerAdapter;
	private AdapterView.OnItemClickListener itemClickListener;

	private View mBaseView;
	private int layout;

	public SpinnerPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 *            上下文参数化
	 * @param width
	 *            宽度
	 * @param spinnerAdapter
	 *            adapter
	 * @param itemClickListener
	 *            item点击事件
	 */
	public SpinnerPopWindow(Context context, int width,
			BaseAdapter spinnerAdapter,
			AdapterView.OnItemClickListener itemClickListener) {

		// Field initialisers run right after this super() call, so itemClickListener2 already
		// exists when it is set on the list below.
		super();

		this.context = context;
		this.spinnerAdapter = spinnerAdapter;
		this.itemClickListener = itemClickListener;

		mBaseView = View.inflate(context, R.layout.spinner_pop_window, null);

		spinner_list = (ListView) mBaseView.findViewById(R.id.spinner_list);
		spinner_list.setAdapter(this.spinnerAdapter);
		spinner_list.setOnItemClickListener(itemClickListener2);

		this.setContentView(mBaseView);
		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);

		// An empty background together with outside-touchable lets a touch outside the popup
		// dismiss it on platform versions that need a background for that.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {

		super.showAtLocation(parent, gravity, x, y);
	}

	// 关闭弹窗
	public void close() {
		this.dismiss();
	}

	AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The caller's listener runs first and the popup closes after it. The listener passed
			// to the constructor must not be null, since it is called here without a check.
			itemClickListener.onItemClick(parent, view, position, id);
			SpinnerPopWindow.this.dismiss();
		}
	};

}
