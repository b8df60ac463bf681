/*
 * Shows two plugin-list fragments in a ViewPager and keeps it in step with a two-button
 * RadioGroup. Checking a button restyles both buttons and moves the pager, and turning the pager
 * clicks the matching button. onCreate runs initView, initData and initEvent in that order: the
 * adapter needs the pager found in initView, and initEvent needs both. The back key is passed to
 * both fragments first, and refresh lets a caller switch pages by message code.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用
 *
 */
public class PluginActivity extends BaseActivityImpl implements MyBaseInterface{
	private RadioGroup select_app_rg;
	private RadioButton installed_rb,all_app_rb;
	private ViewPager viewPager;
	//Fragements
	private InstalledPluginFragement installedPluginFragement;
	private AllPluginFragement allPluginFrafement;
	//Fragement适配器
	private MyPageAdapter myPageAdapter;
	private List<BaseFragement> fragments;
	private BaseFragement.TopBase topBase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_plugin_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		new BaseFragement.BottomBase(findViewById(R.id.bottom),this,3);
		topBase.setCenterTitle(Utils.getStr(R.string.application), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		select_app_rg = (RadioGroup) findViewById(R.id.select_app_rg);
		installed_rb = (RadioButton) findViewById(R.id.installed_rb);
		all_app_rb = (RadioButton) findViewById(R.id.all_app_rb);
		viewPager = (ViewPager) findViewById(R.id.viewPage);
	}

	@Override
	public void initData() {
		allPluginFrafement = new AllPluginFragement();
		installedPluginFragement = new InstalledPluginFragement();
		// The order in the list sets the page indexes, installed at 0 and all at 1.
		// onPageSelected, onCheckedChanged and refresh all rely on this.
		fragments = new ArrayList<BaseFragement>();
		fragments.add(installedPluginFragement);
		fragments.add(allPluginFrafement);
		myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), viewPager, fragments);
		viewPager.setAdapter(myPageAdapter);
	}

	@Override
	public void initEvent() {
		select_app_rg.setOnCheckedChangeListener(checkedChangeListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// This click checks the all-apps button, which fires the listener registered above it.
		// That listener applies the styling and shows page 1 as the first view.
		all_app_rb.performClick();
	}
	
	
	/**
     * ViewPage切换监听事件
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Clicking the matching button runs onCheckedChanged, which sets the already-selected
			// page again and updates the button styles.
			switch(arg0){
			case 0:
				installed_rb.performClick();
				break;
			case 1:
				all_app_rb.performClick();
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.getId() == R.id.select_app_rg){
					switch(checkedId){
					//已安装
					case R.id.installed_rb:
						installed_rb.setBackgroundResource(R.drawable.installed_click_bg);
						all_app_rb.setBackgroundResource(R.drawable.allapp_normal_bg);
						installed_rb.setTextColor(getResources().getColor(R.color.app_click_color));
						all_app_rb.setTextColor(getResources().getColor(R.color.app_normal_color));
						viewPager.setCurrentItem(0);
						break;
					//全部程序
					case R.id.all_app_rb:
						installed_rb.setBackgroundResource(R.drawable.installed_normal_bg);
						all_app_rb.setBackgroundResource(R.drawable.allapp_click_bg);
						all_app_rb.setTextColor(getResources().getColor(R.color.app_click_color));
						installed_rb.setTextColor(getResources().getColor(R.color.app_normal_color));
						viewPager.setCurrentItem(1);
						break;

					}
			}
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//左按钮
			case R.id.top_left:
				finish();
				break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The && stops early, so allPluginFrafement is asked only when
			// installedPluginFragement returns true. The activity finishes only when both return
			// true.
			if(installedPluginFragement.onKeyDown(keyCode,event) && allPluginFrafement.onKeyDown(keyCode,event)){
				finish();
			}
		}
		// False is returned for every key, including back after finish, so this method never
		// reports the event as consumed.
		return false;
	}

	public void refresh(Message message) {
		// Code 1 shows the all-apps page and code 2 the installed page; any other code is ignored.
		switch (message.what) {
			case 1:
				viewPager.setCurrentItem(1);
				break;
			case 2:
				viewPager.setCurrentItem(0);
				break;
		}
	}
}
