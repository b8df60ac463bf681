/*
 * Shows one page of the first-run guide: an image, plus a start button on the last page. The start
 * button opens a license dialog in a web view. Agreeing either just finishes the host activity or
 * records that the guide was seen and opens ScanWifiActivity, depending on exp; declining finishes
 * the host activity. The page settings live in the arguments bundle, so a fragment the system
 * rebuilds through the no-argument constructor reads them back in onCreate.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tornerio.common.BaseFragement;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.view.ProgressWebView;

@SuppressLint({ "NewApi", "ValidFragment" })
public class GuidFragment extends BaseFragement {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView, initData and initEvent must run in this order, since the later two use the
		// views found by initView.
		mBaseView = inflater.inflate(R.layout.guid_fragment, null);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	private Button begin_btn;
	private View mBaseView;
	private int res = -1;
	private boolean exp = false, isLast = false;
	private ImageView img;
	private DialogUtils dialogUtils;

	// res is a drawable id and is only applied when positive. The values also go into the
	// arguments, which the system hands back when it recreates the fragment.
	public GuidFragment(int res, boolean exp, boolean isLast) {
		this.res = res;
		this.exp = exp;
		this.isLast = isLast;
		Bundle args = new Bundle();
		args.putInt("res", res);
		args.putBoolean("exp", exp);
		args.putBoolean("isLast", isLast);
		setArguments(args);
	}

	// Used when the system recreates the fragment; onCreate then restores the fields from the
	// arguments.
	public GuidFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The -1 default keeps the image unset when no res was stored.
			res = getArguments().getInt("res", -1);
			exp = getArguments().getBoolean("exp");
			isLast = getArguments().getBoolean("isLast");
		}
	}

	@Override
	public void initView(View view) {
		begin_btn = (Button) view.findViewById(R.id.begin_btn);
		img = (ImageView) view.findViewById(R.id.img);
		// Only the last page shows the start button; on the other pages it keeps its layout
		// visibility.
		if (isLast) {
			begin_btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		if (res > 0) {
			img.setImageResource(res);
		}
	}

	@Override
	public void initEvent() {
		begin_btn.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.begin_btn:
				createDialog();
				break;
			case R.id.agree_btn:
				// dialogUtils was set by createDialog, the only place these agree and decline
				// buttons are wired.
				dialogUtils.dismiss();
				if (exp) {
					getActivity().finish();
				} else {
					// Storing "First" as "false" happens before ScanWifiActivity is started and
					// the host activity is finished.
					Utils.shareEdit("First", "false");
					getActivity().startActivity(
							new Intent(getActivity(), ScanWifiActivity.class));
					getActivity().finish();
				}
				break;
			case R.id.not_agree_btn:
				dialogUtils.dismiss();
				getActivity().finish();
				break;

			}
		}
	};

	private void createDialog() {
		dialogUtils = DialogUtils.instance(getActivity());
		View view = View.inflate(getActivity(), R.layout.slicense_dialog, null);
		TopBase topBase = new TopBase(view);
		topBase.setCenterTitle(Utils.getStr(R.string.soft_agreement), null);
		view.findViewById(R.id.agree_btn).setOnClickListener(clickListener);
		view.findViewById(R.id.not_agree_btn).setOnClickListener(clickListener);
		ProgressWebView web = (ProgressWebView) view.findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// The agreement page is read as GBK text, and its language file is chosen by
		// Utils.isChinese.
		web.getSettings().setDefaultTextEncodingName("GBK");
		if (Utils.isChinese()) {
			web.loadUrl("file:///android_asset/agreement_ch.html");
		} else {
			web.loadUrl("file:///android_asset/agreement_en.html");
		}
		dialogUtils.showMyDialog(view);
	}

}
