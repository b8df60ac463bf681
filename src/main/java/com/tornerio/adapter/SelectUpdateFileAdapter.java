package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择上传位置时的设备文件列表（FileInfo），没有勾选状态。
 * 调用者刷新自己持有的列表后调用notifyDataSetChanged。
 */
public class SelectUpdateFileAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> datas;
	private Calendar calendar;

	public SelectUpdateFileAdapter(Context context, List<FileInfo> datas) {
		this.context = context;
		this.datas = datas;
		this.calendar = Calendar.getInstance();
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
			convertView = View.inflate(context, R.layout.select_update_file_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
			holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			holder.file_date = (TextView) convertView.findViewById(R.id.file_date);
			holder.child_file_count = (TextView) convertView.findViewById(R.id.child_file_count);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		FileInfo file = datas.get(position);
		holder.file_name.setText(file.getFileName());
		holder.file_img.setImageResource(FileUtils.instance().getFileIcon(file.getFileName(), file.isFile()));
		calendar.setTime(new Date(file.getFileDate()));
		holder.file_date.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
		int childFileCount = file.isFile() ? 0 : file.getChildFileCount();
		holder.child_file_count.setVisibility(childFileCount > 0 ? View.VISIBLE : View.GONE);
		holder.child_file_count.setText(new StringBuilder().append(childFileCount)
				.append(Utils.getStr(R.string.files)).toString());
		return convertView;
	}

	static class ViewHolder {
		ImageView file_img;
		TextView file_name;
		TextView file_date;
		TextView child_file_count;
	}
}
