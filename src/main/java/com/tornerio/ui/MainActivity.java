/*
 * Shows a three-page image guide in a ViewPager that is created in code and kept in step with a
 * RadioGroup of page indicators. initView builds and sizes the pager, initData creates one
 * GuidFragment per drawable and attaches the adapter, and initEvent links page changes back to the
 * radio buttons, so they must run in that order. The EXPLORATION intent extra is passed to every
 * page.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.adapter.ViewAdapter;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

/*
 * 主页界面
 */
public class MainActivity extends FragmentActivity implements MyBaseInterface {

	private DialogUtils dialogUtils;
	private ViewPager viewPager;
	private RadioGroup radioGroup;

	private List<BaseFragement> fragments;
	private List<View> views;

	private List<Integer> imgs;

	private LinearLayout parent_content;
	private MyPageAdapter pageAdapter;
	private ViewAdapter viewAdapter;

	/**
	 * Intent extra key read in initData; when absent, the value is false.
	 */
	public static final String EXPLORATION = "Exploration";
	// 是否为探索者模式
	private boolean isExploration = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		parent_content = (LinearLayout) findViewById(R.id.parent_content);
		viewPager = new ViewPager(MainActivity.this);
		// FragmentPagerAdapter adds the pages to the container by its id.
		viewPager.setId(R.id.viewPager);

		// 设置viewPager大小为全屏
		DisplayMetrics dm = new DisplayMetrics();
		// The pager gets the display's pixel size as a fixed width and height, for example 1080 by
		// 1920, rather than matching its parent.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels,
				dm.heightPixels));

		// 将viewPager填充到父布局
		parent_content.addView(viewPager);

		radioGroup = (RadioGroup) findViewById(R.id.splish_rg);
	}

	@Override
	public void initData() {
		imgs = new ArrayList<Integer>();
		fragments = new ArrayList<BaseFragement>();

		// 是否为引导界面
		isExploration = getIntent().getBooleanExtra(EXPLORATION, false);

		imgs.add(R.drawable.w1);
		imgs.add(R.drawable.w2);
		imgs.add(R.drawable.w3);

		// Only the last image gets true as the third argument; with three images, indices 0 and 1
		// get false and index 2 gets true.
		for (int i = 0; i < imgs.size(); i++) {
			if (i != imgs.size() - 1) {
				fragments.add(new GuidFragment(imgs.get(i), isExploration, false));
			} else {
				fragments.add(new GuidFragment(imgs.get(i), isExploration, true));
			}
		}
		// Checks the first indicator before any swipe; the RadioGroup needs at least as many
		// children as there are fragments, since onPageSelected indexes into it by page position.
		radioGroup.getChildAt(0).performClick();
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), viewPager,
				fragments);

		// A limit of 3 reaches every other page from any of the three positions, so the pager
		// keeps all page views loaded.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pageAdapter);

	}

	@Override
	public void initEvent() {
		viewPager.setOnPageChangeListener(changeListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {


			}
		}
	};

	/**
	 * Builds the software agreement dialog from slicense_dialog, loads the Chinese or English
	 * agreement asset depending on Utils.isChinese, and shows it through DialogUtils; both buttons
	 * share clickListener.
	 */
	private void createDialog() {
		dialogUtils = DialogUtils.instance(this);
		View mBaseView = View.inflate(this, R.layout.slicense_dialog, null);
		BaseFragement.TopBase topBase = new BaseFragement.TopBase(mBaseView);
		topBase.setCenterTitle(Utils.getStr(R.string.soft_agreement), null);

		mBaseView.findViewById(R.id.agree_btn).setOnClickListener(clickListener);
		mBaseView.findViewById(R.id.not_agree_btn).setOnClickListener(clickListener);

		ProgressWebView webView = (ProgressWebView) mBaseView
				.findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		// GBK is used for asset pages that declare no encoding of their own.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		
		if (Utils.isChinese()) {
			webView.loadUrl("file:///android_asset/agreement_ch.html");
		}else {
			webView.loadUrl("file:///android_asset/agreement_en.html");
		}


		dialogUtils.showMyDialog(mBaseView);

	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Clicking the radio button at the selected index keeps the indicator in step with
			// swipes; swiping to page 2 checks the third child.
			radioGroup.getChildAt(arg0).performClick();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
}
