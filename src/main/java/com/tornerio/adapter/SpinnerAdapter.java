/*
 * Supplies rows of text for a list or spinner, each optionally with an icon, and reuses inflated
 * rows through a holder kept in the view tag. The list constructor keeps the caller's list and
 * leaves icons off, while the array constructor copies the strings and icon IDs into new lists.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<String> datas;
	private TextView textView;
	private List<Integer> imgResources;
	public SpinnerAdapter(Context context, List<String> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	
	public SpinnerAdapter(Context context,String[] datastr,int[] imgs) {
		super();
		this.context = context;
		datas = new ArrayList<String>();
		imgResources = new ArrayList<Integer>();
		// Icon i goes with string i, and getView reads imgResources at the same position, so imgs
		// needs at least as many entries as datastr.
		for (int i : imgs) {
			imgResources.add(i);
		}
		for (String str : datastr) {
			datas.add(str);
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.spinner_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.spinner_tv = (TextView) convertView	.findViewById(R.id.spinner_tv);
			viewHolder.menu_img = (ImageView) convertView.findViewById(R.id.menu_img);
			convertView.setTag(viewHolder);
		}	
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.spinner_tv.setText(datas.get(position));
		// With the list constructor imgResources is null, so menu_img keeps whatever visibility
		// the layout gives it.
		if (imgResources != null) {
			viewHolder.menu_img.setVisibility(View.VISIBLE);
			viewHolder.menu_img.setImageResource(imgResources.get(position));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView spinner_tv;
		ImageView menu_img;
	}
	
}
