/*
 * Builds a pop-up search bar in code, an input field plus a cancel text, sized to the title bar
 * and shown right on top of it. Every edit of the input reaches the EdittextChange callback as a
 * String. When the pop-up closes, through cancel, back or a touch outside, the text is cleared
 * first (which sends "" to the callback), and then the caller's optional dismiss listener runs.
 */
package com.tornerio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;

/**
 * 搜索框: shown over the title bar, passes every change of the input to {@link EdittextChange}.
 * Closing it clears the input, which hands "" (match everything) to the callback once more.
 */
public class SearchPopWindow extends PopupWindow {

	/**
	 * 搜索内容改变回调
	 */
	public interface EdittextChange {
		void afterTextChange(String s);
	}

	private View parentView;
	private EditText search_et;
	private EdittextChange edittextChange;
	private OnDismissListener dismissListener;

	/**
	 * @param context
	 *            上下文
	 * @param parentView
	 *            标题栏, the pop-up covers it
	 * @param dismissListener
	 *            关闭监听, may be null
	 * @param edittextChange
	 *            搜索内容改变回调
	 */
	public SearchPopWindow(Context context, View parentView,
			OnDismissListener dismissListener, EdittextChange edittextChange) {
		super();
		this.parentView = parentView;
		this.dismissListener = dismissListener;
		this.edittextChange = edittextChange;

		// 8dp converted into pixels for the screen density.
		int padding = Utils.dip2px(context, 8);
		LinearLayout mBaseView = new LinearLayout(context);
		mBaseView.setOrientation(LinearLayout.HORIZONTAL);
		mBaseView.setGravity(Gravity.CENTER_VERTICAL);
		mBaseView.setBackgroundColor(Color.WHITE);
		mBaseView.setPadding(padding, 0, padding, 0);

		search_et = new EditText(context);
		search_et.setSingleLine(true);
		search_et.addTextChangedListener(textWatcher);
		// Width 0 with weight 1 lets the input take all the room that the cancel text leaves.
		mBaseView.addView(search_et, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		TextView search_close = new TextView(context);
		search_close.setText(Utils.getStr(R.string.cancle));
		search_close.setTextColor(Color.BLACK);
		search_close.setPadding(padding, padding, 0, padding);
		search_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mBaseView.addView(search_close, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		this.setContentView(mBaseView);
		// The size is read now, so the title bar must already be laid out; before layout both
		// values are 0.
		this.setWidth(parentView.getWidth());
		this.setHeight(parentView.getHeight());
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// On older Android versions, a PopupWindow closes on an outside touch or the back key only
		// when it has a background.
		this.setBackgroundDrawable(new BitmapDrawable());
		// Opens the soft keyboard together with the pop-up.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		this.setOnDismissListener(searchDismissListener);
	}

	/**
	 * 显示在标题栏上
	 */
	public void show() {
		// A drop-down normally sits below its anchor, so moving it up by the anchor's height
		// places it over the title bar.
		showAsDropDown(parentView, 0, -parentView.getHeight());
		search_et.requestFocus();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every change, including the setText("") made when the pop-up is dismissed.
			edittextChange.afterTextChange(s.toString());
		}
	};

	OnDismissListener searchDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// Clears only a non-empty input, so an empty search does not send a second "".
			if (search_et.length() > 0) {
				search_et.setText("");
			}
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		}
	};
}
