/*
 * Opens the URL and top-bar title passed in the intent extras in a ProgressWebView with JavaScript
 * enabled; the back button closes the screen.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.view.ProgressWebView;

public class WebActivity extends BaseActivityImpl implements MyBaseInterface {
	private ProgressWebView webView;
	private BaseFragement.TopBase topBase;
	public static final String WEB_URL = "web_url";
	public static final String TOP_TITLE = "top_title";
	private String web_url;
	private String top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		initView();
		// initData runs after initView because it sets the title on topBase and loads into
		// webView, both created there.
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null,clickListener);
		webView = (ProgressWebView) findViewById(R.id.web);
	}

	@Override
	public void initEvent() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		top_title=getIntent().getStringExtra(TOP_TITLE);
		web_url=getIntent().getStringExtra(WEB_URL);
		topBase.setCenterTitle(top_title, null);
		webView.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
		// Pages that don't declare their own charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.loadUrl(web_url);
		
	}


	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				
				break;
			}
		}
	};
}
