/*
 * Binds a list of DiskInfo slots to disk_item rows, where a null entry stands for an empty slot.
 * Views are looked up once with findViewById into a ViewHolder kept as the row's tag. Empty slots
 * hide the info panel, show the none text and pick an outgoing icon by position. Filled slots show
 * name, maker, a percent-used bar and a used/total size label.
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

import java.text.DecimalFormat;
import java.util.List;

public class DiskAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May contain nulls; each null is drawn as an empty slot rather than skipped.
	 */
	private List<DiskInfo> diskInfos;
	
	public DiskAdapter(Context context, List<DiskInfo> diskInfos){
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

	static class ViewHolder{
		LinearLayout disk_info_ll;
		TextView none_disk_tv;
		TextView disk_name_tv;
		TextView disk_madeName_tv;
		TextView disk_sizeInfo_tv;
		ProgressBar disk_pro;
		ImageView disk_ico;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.disk_item, null);
			holder.disk_ico = (ImageView) convertView.findViewById(R.id.disk_ico);
			holder.disk_info_ll = (LinearLayout) convertView.findViewById(R.id.disk_info_ll);
			holder.disk_madeName_tv = (TextView) convertView.findViewById(R.id.disk_madeName_tv);
			holder.disk_name_tv = (TextView) convertView.findViewById(R.id.disk_name_tv);
			holder.none_disk_tv = (TextView) convertView.findViewById(R.id.none_disk_tv);
			holder.disk_sizeInfo_tv = (TextView) convertView.findViewById(R.id.disk_sizeInfo_tv);
			holder.disk_pro = (ProgressBar) convertView.findViewById(R.id.disk_pro);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Both branches set the visibility of the panel and the none text, since a recycled row
		// may carry the other branch's state.
		if(diskInfos.get(position) == null){
			holder.disk_info_ll.setVisibility(View.GONE);
			holder.none_disk_tv.setVisibility(View.VISIBLE);
			// Position 0 shows the USB-out icon; every other empty position shows the SD-out icon.
			holder.disk_ico.setImageResource(position == 0? R.drawable.usb_out:R.drawable.sd_out);
		}else{
			holder.disk_info_ll.setVisibility(View.VISIBLE);
			holder.disk_name_tv.setText(diskInfos.get(position).getDisk_name());
			holder.none_disk_tv.setVisibility(View.GONE);
			holder.disk_ico.setImageResource(
					diskInfos.get(position).getUsb_type()== 0? R.drawable.usb_in:R.drawable.sd_in);
			holder.disk_madeName_tv.setText(Utils.getStr(R.string.manu)+diskInfos.get(position).getUsb_name());
			// Truncated percent: 300 used of 1200 gives 25.
			holder.disk_pro.setProgress(
					(int) ((diskInfos.get(position).getUseMemorySize()*100.0 / diskInfos.get(position).getMemorySize())));
			// Divided by 1024*1024 and labelled GB, so 2621440 formats as "2.5".
			holder.disk_sizeInfo_tv.setText(new DecimalFormat("#.##").format(diskInfos.get(position).getUseMemorySize()/(1024*1024.0))
					+"GB/"+new DecimalFormat("#.##").format(diskInfos.get(position).getMemorySize()/(1024*1024.0))+"GB");
		}
		return convertView;
	}
}
