/*
 * WebView with a 3dp horizontal ProgressBar added as a child at its top-left. Its WebChromeClient
 * fills the bar as the page loads and hides it at 100, then shows it again when the next load
 * reports progress. WebView places its children in page coordinates, so onScrollChanged moves the
 * bar to the scroll position to keep it on screen.
 */
package com.tornerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.tornerio.utils.Utils;

/**
 * 带加载进度条的WebView: a thin bar on top shows the page load progress and hides at 100.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		// AbsoluteLayout params because WebView places its children by x and y.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 3), 0, 0));
		addView(progressbar);
		// A client set later by a caller replaces this one, and the bar then stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * The bar is a child of the page, so it is moved along with the scroll to stay on top.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		// Setting the params again lays the bar out at its new position.
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
