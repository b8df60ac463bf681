package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.vo.FloderPath;

import java.util.List;

/**
 * 多级目录名称（路径栏）适配器。调用者修改列表后调用notifyDataSetChanged刷新。
 */
public class FilePathListAdapter extends BaseAdapter {
	private Context context;
	private List<FloderPath> floderPaths;

	public FilePathListAdapter(Context context, List<FloderPath> floderPaths) {
		this.context = context;
		this.floderPaths = floderPaths;
	}

	@Override
	public int getCount() {
		return floderPaths == null ? 0 : floderPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return floderPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.file_path_item, null);
			holder = new ViewHolder();
			holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.file_name.setText(floderPaths.get(position).getFileName());
		return convertView;
	}

	static class ViewHolder {
		TextView file_name;
	}
}
