/*
 * Lists Wi-Fi scan results, showing each network's SSID and a signal icon that Utils.getWifiIco
 * picks from the security capabilities string and the signal level, with recycled rows reusing a
 * ViewHoler kept in the view tag.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;

import java.util.List;

public class WiFiSelectedAdapter extends BaseAdapter {
	private Context context;
	private List<ScanResult> datas;
	private TextView textView;
	public WiFiSelectedAdapter(Context context,List<ScanResult> datas){
		this.context = context;
		this.datas = datas;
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
			ViewHoler viewHoler = new ViewHoler();
			convertView = View.inflate(context, R.layout.select_wifi_item, null);
			viewHoler.wifi_level_img = (ImageView) convertView.findViewById(R.id.wifi_level_img);
			viewHoler.wifi_ssid_tv = (TextView) convertView.findViewById(R.id.wifi_ssid_tv);
			convertView.setTag(viewHoler);
		}
		ScanResult result = datas.get(position);
		ViewHoler viewHoler = (ViewHoler) convertView.getTag();
		viewHoler.wifi_ssid_tv.setText(result.SSID);
		// ScanResult.level is the received signal strength in dBm, and capabilities is the
		// network's security description string.
		viewHoler.wifi_level_img.setImageResource(Utils.getWifiIco(result.capabilities, result.level));
		return convertView;
	}
	private static class ViewHoler{
		ImageView wifi_level_img;
		TextView wifi_ssid_tv;
	}
}
