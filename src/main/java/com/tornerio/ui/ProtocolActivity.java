/*
 * Shows the software license agreement in a ProgressWebView, with a top bar whose back button
 * finishes the activity and a bottom bar. onCreate runs initView before initData because initData
 * needs the web view that initView looks up.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.view.View;

import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.utils.Utils;
import com.tornerio.view.ProgressWebView;

public class ProtocolActivity extends BaseActivityImpl{
	private BaseFragement.TopBase topBase;
	private ProgressWebView web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_activity);
		initView();
		initData();
		initEnvent();
	}

	private void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.softwarelicenseagreement), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		web = (ProgressWebView) findViewById(R.id.web);
	}
	private void initData() {
		new BaseFragement.BottomBase(findViewById(R.id.bottom),this,3);
		// Any locale other than Chinese gets the English asset.
		if(Utils.isChinese())
			web.loadUrl("file:///android_asset/agreement_ch.html");
		else
			web.loadUrl("file:///android_asset/agreement_en.html");
	}

	/**
	 * No listeners are set here; the only one, for the back button, is attached in initView.
	 */
	private void initEnvent() {
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_left:
				finish();
				break;
			}
		}
	};

}
