/*
 * Lists CardInfo entries as desc_item rows, each with a name, a circular usage gauge and a
 * highlight for the selected row. The isClick map holds a flag per position; initData builds it
 * with row 0 selected, and setSelected rewrites it and redraws. getView chooses the icon by
 * position only: the first row gets the disk image, the last the phone image and any rows between
 * the SD card image.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.view.CustomCircleProgress;
import com.tornerio.vo.CardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DescAdapter extends BaseAdapter {

	private List<CardInfo> datas;
	private Context context;
	/**
	 * Keyed by row index. getView unboxes the value, so each shown position needs an entry.
	 */
	private Map<Integer, Boolean> isClick;
	
	public DescAdapter(List<CardInfo> datas, Context context){
		this.datas = datas;
		this.context = context;
		initData();
	}
	
	/**
	 * The map is created only at index 0, so an empty list leaves isClick null. For 3 items the
	 * result is {0=true, 1=false, 2=false}.
	 */
	public void initData() {
      for(int i=0; i< datas.size(); i++) {
          if(i==0){
        	  isClick = new HashMap<Integer, Boolean>();
        	  isClick.put(i, true);
          }else{
        	  isClick.put(i, false);
          }
      }
	}
	
	/**
	 * Clears every listed flag before setting one, so among the listed rows at most one stays
	 * selected. A negative position leaves none selected.
	 */
	public void setSelected(int position){
		if(position <= datas.size()){
			for (int i = 0; i < datas.size(); i++) {
	            isClick.put(i, false);
	         }
			if(position >= 0){
				isClick.put(position, true);
			}
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.desc_item, null);
			ViewHolder holder = new ViewHolder();
			holder.desc_img = (ImageView) convertView.findViewById(R.id.desc_img);
			holder.desc_name = (TextView) convertView.findViewById(R.id.desc_name);
			holder.desc_progress = (CustomCircleProgress) convertView.findViewById(R.id.desc_progress);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Position 0 is tested first, so a one-item list shows the disk image.
		if(position == 0){
			holder.desc_img.setImageResource(R.drawable.disk);
		}else if(position == datas.size() - 1){
			holder.desc_img.setImageResource(R.drawable.phone);
		}else{
			holder.desc_img.setImageResource(R.drawable.sdcard);
		}
		holder.desc_name.setText(datas.get(position).getName());
		holder.select.setVisibility(isClick.get(position) ? View.VISIBLE :View.GONE);
		holder.desc_name.setTextColor(isClick.get(position) ? 
				context.getResources().getColor(R.color.white):
					context.getResources().getColor(R.color.black));
		holder.desc_progress.setProgress(datas.get(position).getUseRate());
		return convertView;
	}

	static class ViewHolder{
		CustomCircleProgress desc_progress;
		TextView desc_name;
		ImageView desc_img;
		ImageView select;
	}
}
