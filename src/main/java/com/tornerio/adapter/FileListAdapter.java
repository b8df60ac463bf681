/*
 * Lists FileInfo entries by name with a check box per row. The check state is kept in a
 * position-keyed map outside the views, so it survives row recycling. setItemCheck flips one entry
 * and redraws, and getView only reads the map.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.vo.FileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private List<FileInfo> fileInfos;
	private FileInfo fileInfo;
	/**
	 * initData fills this with false for each position present at construction; positions added to
	 * the list later have no entry.
	 */
	private Map<Integer, Boolean> isCheck;
	
	public FileListAdapter(Context context, List<FileInfo> fileInfos) {
		this.context = context;
		this.fileInfos = fileInfos;
		initData();
	}

	private void initData() {
		if (isCheck == null) {
			isCheck = new HashMap<Integer, Boolean>();
		}
		
		// Cleared before refilling, so calling initData again starts every row unchecked.
		isCheck.clear();
		for (int i = 0; i < fileInfos.size(); i++) {
			isCheck.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.file_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
			viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			viewHolder.file_date = (TextView) convertView.findViewById(R.id.file_date);
			viewHolder.file_check = (CheckBox) convertView.findViewById(R.id.file_check);
			viewHolder.child_file_count = (TextView) convertView.findViewById(R.id.child_file_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// fileInfo is a field, so after each bind it holds the item of the last row drawn.
		fileInfo = fileInfos.get(position);
		viewHolder.file_name.setText(fileInfo.getFileName());
		// Set on every bind, because a recycled view still shows the previous row's state.
		viewHolder.file_check.setChecked(isCheck.get(position));
		
		return convertView;
	}
	
	public void setItemCheck(int position) {
		isCheck.put(position, !isCheck.get(position));
		this.notifyDataSetChanged();
	}
	
	static class ViewHolder {
		ImageView file_img;
		TextView file_name;
		TextView file_date;
		CheckBox file_check;
		TextView child_file_count;
	}

}
