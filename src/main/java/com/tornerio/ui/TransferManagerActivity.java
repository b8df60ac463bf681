/*
 * Shows a two-tab transfer manager: a ViewPager with an SMB upload page at index 0 and an SMB
 * download page at index 1, and two radio buttons as tabs. A button click styles its tab and moves
 * the pager. A swipe reports the page through pageChangeListener, which styles the tabs the same
 * way. The show_type intent extra can choose the starting tab by clicking its button in setData,
 * which runs after the listeners are attached.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransferManagerActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private RadioButton update_file_rb, down_file_rb;
	private BaseFragement.TopBase topBase;
	private FileUploadFragement fileUploadFragement;
	private FileDownloadFragment fileDownloadFragement;
	private ViewPager viewPage;
	private MyPageAdapter myPageAdapter;
	private List<BaseFragement> fragments;
	private String showType = null;
	/**
	 * Intent extra key; SHOW_UPLOAD and SHOW_DOWNLAND are its two recognised values.
	 */
	public final static String SHOW_TYPE = "show_type";
	public final static String SHOW_UPLOAD = "show_upload";
	public final static String SHOW_DOWNLAND = "show_downland";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_manager_activity);
		initView();
		initData();
		initEvent();
		setData();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.transmissionmanagement),
				null);
		update_file_rb = (RadioButton) findViewById(R.id.update_file_rb);
		down_file_rb = (RadioButton) findViewById(R.id.down_file_rb);
		viewPage = (ViewPager) findViewById(R.id.viewPage);
	}

	@Override
	public void initData() {
		fileUploadFragement = new FileUploadFragement();
		fileDownloadFragement = new FileDownloadFragment();
		fragments = new ArrayList<BaseFragement>();
		SmbFileDownloadFragment smbFileDownloadFragment = new SmbFileDownloadFragment();
		SmbFileUploadFragement smbFileUploadFragement = new SmbFileUploadFragement();
		// The order of adding sets the page indices: upload is 0 and download is 1, matching the
		// positions used by the tab buttons.
		fragments.add(smbFileUploadFragement);
		fragments.add(smbFileDownloadFragment);
		myPageAdapter = new MyPageAdapter(getSupportFragmentManager(),
				viewPage, fragments);
		viewPage.setAdapter(myPageAdapter);
	}

	@Override
	public void initEvent() {
		update_file_rb.setOnClickListener(clickListener);
		down_file_rb.setOnClickListener(clickListener);
		viewPage.setOnPageChangeListener(pageChangeListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the tab styling and the pager move happen here, so a click and a swipe leave
			// the same look.
			case R.id.update_file_rb:
				setPositionClick(0);
				viewPage.setCurrentItem(0);
				break;
			case R.id.down_file_rb:
				setPositionClick(1);
				viewPage.setCurrentItem(1);
				break;
			case R.id.top_left:
				finish();
				break;
			}
		}
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Only indices 0 and 1 exist, so the default branch is reached only if more pages are
			// added.
			switch (arg0) {
			case 0:
				setPositionClick(0);
				break;
			case 1:
				setPositionClick(1);
				break;
			default:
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

	/**
	 * A missing extra or an unknown value leaves the pager on its first page with the tabs
	 * unstyled by this code.
	 */
	private void setData() {
		showType = getIntent().getStringExtra(SHOW_TYPE);
		if (showType == null)
			return;
		if (showType.equals(SHOW_UPLOAD))
			update_file_rb.performClick();
		else if (showType.equals(SHOW_DOWNLAND))
			down_file_rb.performClick();
	}

	/**
	 * Position 0 highlights the upload tab and dims download; any other value, such as 1, does the
	 * opposite.
	 */
	public void setPositionClick(int position) {
		if (position == 0) {
			down_file_rb.setBackgroundResource(R.drawable.allapp_normal_bg);
			update_file_rb.setBackgroundResource(R.drawable.installed_click_bg);
			down_file_rb.setTextColor(getResources().getColor(
					R.color.app_normal_color));
			update_file_rb.setTextColor(getResources().getColor(
					R.color.app_click_color));
		} else {
			down_file_rb.setBackgroundResource(R.drawable.installed_click_bg);
			update_file_rb.setBackgroundResource(R.drawable.allapp_normal_bg);
			update_file_rb.setTextColor(getResources().getColor(
					R.color.app_normal_color));
			down_file_rb.setTextColor(getResources().getColor(
					R.color.app_click_color));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
