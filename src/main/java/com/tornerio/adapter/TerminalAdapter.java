/*
 * Binds a mixed list of connected clients and blacklisted entries to ListView rows, each showing a
 * name, download and upload speeds and a checkbox. getView fills a row according to the runtime
 * type of its item, ListBlack or ClientCount, and reuses recycled rows through a ViewHolder kept
 * in the row's tag. Ticking or unticking a row's checkbox becomes a Handler message carrying that
 * row's MAC, so the owning screen does the actual work. refresh swaps in a new list and blacklist
 * flag and redraws the rows.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;
import com.tornerio.vo.ConnectClient;
import com.tornerio.vo.ListBlack;
import com.tornerio.vo.Status.ClientCount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalAdapter extends BaseAdapter {
	private Context context;
	private List<ConnectClient> datas;
	private Map<String, Boolean> showMenus = new HashMap<String, Boolean>();
	private String mac;
	private Handler handler;
	private boolean isBlack = false;
	public TerminalAdapter(Context context,List<ConnectClient> clientCounts,String mac,Handler handler){
		this.context = context;
		this.datas = clientCounts;
		// Upper-cased once here so getView can compare it with each client's upper-cased MAC
		// without regard to case; a null mac throws here.
		this.mac = mac.toUpperCase();
		this.handler = handler;
	}
	private void initData(){
		for (int i = 0; i < datas.size(); i++) {
			showMenus.put(datas.get(i).toString(), false);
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
			convertView = View.inflate(context, R.layout.terminal_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.authority_usb_ck = (CheckBox)convertView.findViewById(R.id.authority_usb_ck);
			viewHolder.device_name_tv = (TextView)convertView.findViewById(R.id.device_name_tv);
			viewHolder.down_speed_ll = (LinearLayout)convertView.findViewById(R.id.down_speed_ll);
			viewHolder.down_speed_tv = (TextView)convertView.findViewById(R.id.down_speed_tv);
			viewHolder.up_speed_ll = (LinearLayout)convertView.findViewById(R.id.up_speed_ll);
			viewHolder.up_speed_tv = (TextView)convertView.findViewById(R.id.up_speed_tv);
			viewHolder.contral_ll = (LinearLayout)convertView.findViewById(R.id.contral_ll);
			viewHolder.connect_tv = (TextView)convertView.findViewById(R.id.connect_tv);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The position tag is rewritten on every bind because rows are recycled; the click
		// listener reads it back to find which item was clicked.
		viewHolder.authority_usb_ck.setTag(position);
		viewHolder.authority_usb_ck.setOnClickListener(clickListener);
		if(datas.get(position) instanceof ListBlack){
			ListBlack listBlack = (ListBlack) datas.get(position);
			// Blacklisted rows always start unticked, keep a visible checkbox and carry no
			// connection label.
			viewHolder.authority_usb_ck.setChecked(false);
			viewHolder.authority_usb_ck.setVisibility(View.VISIBLE);
			viewHolder.connect_tv.setText("");
			viewHolder.device_name_tv.setText(listBlack.getBlack_name());
			// Speeds arrive as decimal byte-per-second strings; an empty, non-numeric or null value
			// shows as 0. For example, "2048" shows as about 2 KB/s.
			viewHolder.down_speed_tv.setText(Formatter.formatFileSize(context,
					speed(listBlack.getNet_down_speed())) + "/s");
			viewHolder.up_speed_tv.setText(Formatter.formatFileSize(context,
					speed(listBlack.getNet_up_speed())) + "/s");
		}
		else if(datas.get(position) instanceof ClientCount){
			ClientCount clientCount = (ClientCount) datas.get(position);
			// A client is ticked only when its flag is exactly "0"; a null flag throws.
			viewHolder.authority_usb_ck.setChecked(clientCount.getFlag().equals("0"));
			viewHolder.device_name_tv.setText(clientCount.getName());
			viewHolder.down_speed_tv.setText(Formatter.formatFileSize(context,
					speed(clientCount.getNet_down_speed())) + "/s");
			viewHolder.up_speed_tv.setText(Formatter.formatFileSize(context,
					speed(clientCount.getNet_up_speed())) + "/s");
			// The first row has no visible checkbox, so its item cannot reach the click listener.
			viewHolder.authority_usb_ck.setVisibility(position==0?View.GONE:View.VISIBLE);
			// Only the first row can get the own-device label, and only when its MAC matches the
			// one passed to the constructor; every other row gets the generic connected-device
			// label.
			viewHolder.connect_tv.setText(
					(position==0&&mac.equals(clientCount.getMac().toUpperCase()))?Utils.getStr(R.string.my_connect_device):Utils.getStr(R.string.connectingdevices));
			if(position == 0){
				// The blacklist suffix set by refresh is appended to the first row's label alone.
				if(isBlack){
					viewHolder.connect_tv.append(Utils.getStr(R.string.blacked));
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Parses a decimal long; any NumberFormatException, including a value too large for a long,
	 * yields 0 rather than failing the bind.
	 */
	private long speed(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * By the time onClick runs the CheckBox has already toggled, so isChecked gives the new state.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.authority_usb_ck:
				CheckBox checkBox = (CheckBox) v;
				int postion = (Integer)checkBox.getTag();
				String mac = "";
				if(datas.get(postion) instanceof ClientCount){
					ClientCount clientCount = (ClientCount) datas.get(postion);
					mac = clientCount.getMac();
				}
				else{
					// Any item that is not a ClientCount is cast to ListBlack.
					ListBlack black = (ListBlack) datas.get(postion);
					mac = black.getBlack_mac();
				}
				// Unticked after the click sends message what 5 with the MAC, ticked sends what 6;
				// the Handler's owner interprets both codes.
				if(!checkBox.isChecked()){
					handler.sendMessage(handler.obtainMessage(5, mac));
				}
				else{
					handler.sendMessage(handler.obtainMessage(6, mac));
				}
				break;

			default:
				break;
			}
		}
	};
	
	static class ViewHolder{
		CheckBox authority_usb_ck;
		TextView device_name_tv;
		LinearLayout down_speed_ll;
		TextView down_speed_tv;
		LinearLayout up_speed_ll;
		TextView up_speed_tv;
		LinearLayout contral_ll;
		TextView connect_tv;
	}

	/**
	 * Stores the given list reference and flag, then notifyDataSetChanged makes the ListView call
	 * getView again for visible rows.
	 */
	public void refresh(List<ConnectClient> clientCounts,boolean isBlack){
		this.datas = clientCounts;
		this.isBlack = isBlack;
		notifyDataSetChanged();
	}
}
