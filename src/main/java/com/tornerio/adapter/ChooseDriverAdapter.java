/*
 * Shows Wi-Fi ScanResult entries as scan_wifi_item rows, with a tagged ViewHolder so recycled rows
 * reuse their looked-up views. The network whose BSSID and SSID both equal the ones given to the
 * constructor gets the connected label. The icon comes from Utils.getWifiIco, using the
 * upper-cased capabilities string and the signal level.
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

public class ChooseDriverAdapter extends BaseAdapter {

	private List<ScanResult> results;
	private Context context;
	/**
	 * These must be non-null, because getView calls equals on them for each row.
	 */
	private String connect_bsid, connect_ssid;
	public ChooseDriverAdapter(Context context, List<ScanResult> results,
			String connect_bsid, String connect_ssid) {
		this.context = context;
		this.connect_bsid = connect_bsid;
		this.results = results;
		this.connect_ssid = connect_ssid;
	}
	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder{
		ImageView authmode;
		TextView encryption;
		TextView ssid;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.scan_wifi_item, null);
			holder.authmode = (ImageView) convertView.findViewById(R.id.authmode);
			holder.encryption = (TextView) convertView.findViewById(R.id.encryption);
			holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ScanResult s = results.get(position);
		holder.ssid.setText(s.SSID);
		boolean isSame = false;
		if(s != null){
			// Both values must match, so another access point broadcasting the same SSID is not
			// labelled connected.
			isSame = (connect_bsid.equals(s.BSSID) && connect_ssid.equals(s.SSID));
		}
		// The empty string clears a label left over from a recycled row.
		holder.encryption.setText(isSame ? Utils.getStr(R.string.connected) : "");
		holder.authmode.setImageResource(Utils.getWifiIco(
					results.get(position).capabilities.toUpperCase(), 
					results.get(position).level));
		return convertView;
	}
}
