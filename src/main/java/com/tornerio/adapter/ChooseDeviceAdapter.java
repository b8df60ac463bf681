/*
 * Binds a list of DiskInfo records to disk_item rows. On a row's first use, getView inflates the
 * layout, has xUtils ViewUtils.inject fill the ViewHolder fields from their @ViewInject ids, and
 * stores the holder as the view's tag so recycled rows skip the lookups. Each row always shows the
 * info panel with name, maker, usage bar and size text, so every entry must be non-null.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;
import com.tornerio.vo.DiskInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class ChooseDeviceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private List<DiskInfo> diskInfos;
	
	public ChooseDeviceAdapter(List<DiskInfo> diskInfos, Context context){
		this.context = context;
		this.diskInfos = diskInfos;
	}
	
	@Override
	public int getCount() {
		return diskInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return diskInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.disk_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.disk_info_ll.setVisibility(View.VISIBLE);
		holder.disk_name_tv.setText(diskInfos.get(position).getDisk_name());
		holder.none_disk_tv.setVisibility(View.GONE);
		// A usb_type of 0 picks the USB icon; any other value picks the SD icon.
		holder.disk_ico.setImageResource(
				diskInfos.get(position).getUsb_type()== 0? R.drawable.usb_in:R.drawable.sd_in);
		holder.disk_madeName_tv.setText(Utils.getStr(R.string.manu)+diskInfos.get(position).getUsb_name());
		// Percent used, truncated: 512 used of 2048 gives 25. A total of zero makes the double
		// division NaN or infinite, and the int cast turns that into 0 or Integer.MAX_VALUE.
		holder.disk_pro.setProgress(
				(int) ((diskInfos.get(position).getUseMemorySize()*100.0 / diskInfos.get(position).getMemorySize())));
		// Sizes are divided by 1024*1024 and labelled GB. The "#.##" pattern keeps at most two
		// decimals and drops trailing zeros, so 1572864 and 4194304 give "1.5GB/4GB".
		holder.disk_sizeInfo_tv.setText(new DecimalFormat("#.##").format(diskInfos.get(position).getUseMemorySize()/(1024*1024.0))
				+"GB/"+new DecimalFormat("#.##").format(diskInfos.get(position).getMemorySize()/(1024*1024.0))+"GB");
		return convertView;
	}

	private class ViewHolder{
		@ViewInject(R.id.disk_info_ll)
		LinearLayout disk_info_ll;
		@ViewInject(R.id.none_disk_tv)
		TextView none_disk_tv;
		@ViewInject(R.id.disk_name_tv)
		TextView disk_name_tv;
		@ViewInject(R.id.disk_madeName_tv)
		TextView disk_madeName_tv;
		@ViewInject(R.id.disk_sizeInfo_tv)
		TextView disk_sizeInfo_tv;
		@ViewInject(R.id.disk_pro)
		ProgressBar disk_pro;
		@ViewInject(R.id.disk_ico)
		ImageView disk_ico;
	}
}
