/*
 * Lists installed plugins and lets the user uninstall one through Cgi. A click on a row's remove
 * icon records the plugin under its position in pending and sends the request. It also swaps the
 * icon for a progress bar, both found through the position-keyed maps. Cgi's reply comes back to
 * handler, which takes the plugin out of pending and finds it again by name. On success it
 * broadcasts a "remove_plugin" intent, drops the plugin from the list and redraws; on failure it
 * shows a message and redraws.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.cgi.Cgi;
import com.tornerio.ui.R;
import com.tornerio.utils.LoadImgUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppAdapter extends BaseAdapter{
	private List<Plugin> datas;
	private Context context;
	private Cgi cgi;
	/**
	 * Map the position to the remove icon and progress bar of the row last bound there; the click
	 * handler uses them to switch that row to its busy state.
	 */
	private Map<Integer, ImageView> map;
	private Map<Integer, ProgressBar>map2;
	/** Position passed to remove_plugin to the plugin it named at the time of the request. */
	private Map<Integer, Plugin> pending = new HashMap<Integer, Plugin>();
	public InstalledAppAdapter(Context context,List<Plugin> list) {
		datas = list;
		this.context = context;
		// The handler field initializer runs before this constructor body, so Cgi receives an
		// already created Handler.
		cgi = new Cgi(handler);
		map = new HashMap<Integer, ImageView>();
		map2 = new HashMap<Integer, ProgressBar>();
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
			convertView = View.inflate(context, R.layout.installed_app_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.app_ico = (ImageView) convertView.findViewById(R.id.app_ico);
			viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
			viewHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.app_author = (TextView) convertView.findViewById(R.id.app_author);
			viewHolder.app_version = (TextView) convertView.findViewById(R.id.app_version);
			viewHolder.remove_plugin = (ImageView) convertView.findViewById(R.id.remove_plugin);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Plugin plugin = datas.get(position);
		viewHolder.remove_plugin.setTag(position);
		viewHolder.remove_plugin.setOnClickListener(clickListener);
		// The description follows the device language: Chinese text when Utils.isChinese() holds,
		// English otherwise.
		viewHolder.appName.setText(Utils.isChinese()?plugin.getContent_chn():plugin.getContent_eng());
		LoadImgUtils.loadImage(plugin.getIcon(), viewHolder.app_ico, context);
		viewHolder.app_name.setText(plugin.getName());
		// An empty or null author or version shows as "UnKnow".
		viewHolder.app_author.setText(Utils.getStr(R.string.plugin_version)+(TextUtils.isEmpty(plugin.getAuthor())?"UnKnow":plugin.getAuthor()));
		viewHolder.app_version.setText(Utils.getStr(R.string.auther)+(TextUtils.isEmpty(plugin.getVersion())?"UnKnow":plugin.getVersion()));
		// Every bind returns the row to idle, because a recycled view may still show another row's
		// busy state.
		viewHolder.progressBar.setVisibility(View.GONE);
		viewHolder.remove_plugin.setVisibility(View.VISIBLE);
		viewHolder.remove_plugin.setEnabled(true);
		map.put(position, viewHolder.remove_plugin);
		map2.put(position, viewHolder.progressBar);
		LoadImgUtils.loadImage(datas.get(position).getIcon(), viewHolder.app_ico, context);
		return convertView;
	}
	
	public boolean canBack() {
		return true;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.remove_plugin:
				int pos = (Integer) v.getTag();
				pending.put(pos, datas.get(pos));
				cgi.remove_plugin(pos, datas.get(pos).getName());
				// The icon is disabled and hidden while the request is out; the next bind of this
				// row enables it again.
				v.setEnabled(false);
				map2.get(pos).setVisibility(View.VISIBLE);
				map.get(pos).setVisibility(View.GONE);
				break;
			}
		}
	};
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A failed request arrives as what -1 or -2 with the position in arg1: a removal that
			// did not succeed.
			if (msg.what < 0) {
				msg.what = msg.arg1;
				// An empty reply never passes the success test below, so the failure branch runs.
				msg.obj = "";
			}
			Plugin plugin = pending.remove(msg.what);
			// The list may have been refilled since, so the plugin is found again by its name.
			int index = -1;
			// With several plugins of the same name the last match wins; a reply with no pending
			// entry leaves index at -1 and is ignored.
			for (int i = 0; plugin != null && i < datas.size(); i++) {
				if (TextUtils.equals(datas.get(i).getName(), plugin.getName())) index = i;
			}
			if (index < 0) return;
			// Success means a "0" somewhere after the first character of the reply: "x0" passes,
			// while "0" alone, at index 0, does not.
			if(msg.obj.toString().indexOf("0")>0){
				Utils.Toast(datas.get(index).getName() + Utils.getStr(R.string.unloading_sucesss));
				Intent intent = new Intent("remove_plugin");
				// The broadcast carries the plugin read from the list before it is removed on the
				// next line.
				intent.putExtra("plugin", datas.get(index));
				context.sendBroadcast(intent);
				datas.remove(index);
				notifyDataSetChanged();
			}else{
				Utils.Toast(datas.get(index).getName() + Utils.getStr(R.string.unloading_faild));
				// Each bind resets its row to the idle state.
				notifyDataSetChanged();
			}
		}
	};
	static class ViewHolder{
		TextView appName;
		ImageView app_ico;
		TextView app_name;
		TextView app_author;
		TextView app_version;
		ImageView remove_plugin;
		ProgressBar progressBar;
	}
}
