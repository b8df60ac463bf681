/*
 * Pages through a fixed list of welcome views, setting each page's image from the matching entry
 * of imgs, so imgs needs at least as many entries as views. The last page shows a start button
 * that opens a licence dialog with a web view of a local HTML agreement. Agreeing closes the
 * activity when isExploration is set; otherwise it stores "First" as "false", opens
 * ScanWifiActivity and closes. Declining dismisses the dialog and closes the activity.
 */
package com.tornerio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.tornerio.common.BaseFragement.TopBase;
import com.tornerio.ui.R;
import com.tornerio.ui.ScanWifiActivity;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.view.ProgressWebView;

import java.util.List;

public class ViewAdapter extends PagerAdapter {

	private List<View> views;
	private List<Integer> imgs;
	private Activity context;
	private boolean isExploration;
	private DialogUtils dialogUtils;
	
	public ViewAdapter(List<View> views,List<Integer> imgs,boolean isExploration,Activity context){
		this.views = views;
		this.imgs = imgs;
		this.context = context;
		this.isExploration = isExploration;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = (ImageView) views.get(position).findViewById(R.id.splish_img_item);
		imageView.setImageResource(imgs.get(position));
		// Only the last page gets its start button made visible and clickable.
		if(position == views.size()-1){
			View btn = views.get(position).findViewById(R.id.begin_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(clickListener);
		}
		((ViewPager) container).addView(views.get(position),0);  
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.begin_btn:
				createDialog();
				break;
			case R.id.agree_btn:
				// dialogUtils is set only in createDialog; these buttons exist only in that
				// dialog, so it is set by the time they are clicked.
				if(isExploration){
					context.finish();
				}
				else{
					Utils.shareEdit("First", "false");
					dialogUtils.dismiss();
					context.startActivity(new Intent(context,ScanWifiActivity.class));
					context.finish();
				}
				break;
			case R.id.not_agree_btn:
				dialogUtils.dismiss();
				context.finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void createDialog(){
		dialogUtils = DialogUtils.instance(context);
		View mBaseView = View.inflate(context, R.layout.slicense_dialog, null);
		TopBase topBase = new TopBase(mBaseView);
		topBase.setCenterTitle(Utils.getStr(R.string.soft_agreement), null);
		mBaseView.findViewById(R.id.agree_btn).setOnClickListener(clickListener);
		mBaseView.findViewById(R.id.not_agree_btn).setOnClickListener(clickListener);
		ProgressWebView webView = (ProgressWebView) mBaseView.findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("GBK"); 
		// The agreement file is chosen by Utils.isChinese, and the English file covers every other
		// case.
		if(Utils.isChinese()){
			webView.loadUrl("file:///android_asset/agreement_ch.html");  
		}else{
			webView.loadUrl("file:///android_asset/agreement_en.html");
		}
		dialogUtils.showMyDialog(mBaseView);
	}
}
