/*
 * Lists the plugins available from the device and marks which are installed. Loading takes two
 * requests: the plugin list (code 1) fills datas, then the device properties (code 4) replace the
 * installed map and refresh the adapter. A removal broadcast arrives as code 3 and marks one
 * plugin "0" locally. Request failures (-1, -2) stop the pull-to-refresh and turn the message line
 * into a tap-to-retry control. When a plugin is added, the adapter reports it through onRefresh,
 * which rebroadcasts it as "add_new_plugin".
 */
package com.tornerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.AllPluginAdapter;
import com.tornerio.broad.RemovePluginBroadCast;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Plugin;
import com.tornerio.vo.Propertie;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPluginFragement extends BaseFragement implements
		FragementInterface, PullToRefreshBase.OnRefreshListener2<ListView> {
	private List<Plugin> datas = new ArrayList<Plugin>();
	/**
	 * Plugin name to state string as reported by the device. getInstalledPlugin treats "1" as
	 * installed; a removal sets "0".
	 */
	private Map<String, String> installed = new HashMap<String, String>();
	private PullToRefreshListView pullToRefreshListView;
	private ListView app_list;
	private View mBaseView;
	private AllPluginAdapter allAppAdapter;
	private Cgi cgi;
	private RemovePluginBroadCast removePluginBroadCast;
	private DialogUtils dialogUtils;
	private ProgressBar plugin_pb;
	private TextView plugin_messgae;
	private LinearLayout get_plugin_ll;	
	/**
	 * Handles both the Cgi replies and the removal broadcast, all on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both failure codes reset the UI the same way, differing only in the toast text.
			case -1:// 网络连接错误
				pullToRefreshListView.onRefreshComplete();
				Utils.Toast(Utils.getStr(R.string.Thenetworkconnectionfailure));
				plugin_pb.setVisibility(View.GONE);
				plugin_messgae.setText(Utils.getStr(R.string.clicktherefreshplugininformation));
				plugin_messgae.setTextColor(getResources().getColor(R.color.home_bg_color));
				plugin_messgae.setClickable(true);
				break;
			case -2:// 网络连接过长
				pullToRefreshListView.onRefreshComplete();
				Utils.Toast(Utils.getStr(R.string.Abnormalnetworkconnection));
				plugin_pb.setVisibility(View.GONE);
				plugin_messgae.setText(Utils.getStr(R.string.clicktherefreshplugininformation));
				plugin_messgae.setTextColor(getResources().getColor(R.color.home_bg_color));
				plugin_messgae.setClickable(true);
				break;

			case 1:
				if(msg.obj==null){
					// A null plugin list is treated as a connection error by posting -1 back to
					// this handler.
					handler.sendEmptyMessage(-1);
					break;
				}
				datas.clear();
				List<Plugin> plugins = (List<Plugin>) msg.obj;
				if (plugins != null) {
					datas.addAll(plugins);
				}
				// The list is not shown yet. The adapter refreshes only when code 4 arrives, so
				// the plugins and their install states appear together.
				cgi.get_properties(4);
				break;
			case 3:
				Plugin plugin = (Plugin) msg.obj;
				// The removal is recorded locally without asking the device again. The loading
				// view is hidden even if the plugin list never loaded.
				installed.put(plugin.getName(), "0");
				if (datas != null) {
					allAppAdapter.refresh(datas, installed);
					get_plugin_ll.setVisibility(View.GONE);
				}
				break;
			case 4:
				Propertie propertie = (Propertie) msg.obj;
				installed.clear();
				// The map is replaced whole, so names the device no longer reports lose their
				// state.
				installed.putAll(propertie.getPlugin());
				allAppAdapter.refresh(datas, installed);
				pullToRefreshListView.onRefreshComplete();
				get_plugin_ll.setVisibility(View.GONE);
				break;
				
			}//end switch
		};
	};

	
	/** 获取已经安装的插件 **/
	private List<Plugin> getInstalledPlugin(Propertie propertie) {
		// Returns the plugins from datas whose state is "1", in datas order. It returns null when
		// there are no properties.
		if (propertie == null) {
			return null;
		}
		List<Plugin> ups = new ArrayList<Plugin>();
		Map<String, String> ipManages = propertie.getPlugin();
		for (Plugin p : datas) {
			if (ipManages.containsKey(p.getName())
					&& ipManages.get(p.getName()).equals("1")) {
				ups.add(p);
			}
		}
		return ups;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.app_list, null);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		get_plugin_ll=(LinearLayout)view.findViewById(R.id.get_plugin_ll);
		plugin_messgae=(TextView)view.findViewById(R.id.plugin_messgae);
		plugin_pb=(ProgressBar)view.findViewById(R.id.plugin_pb);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.app_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setIsColor(1);
		pullToRefreshListView.setTextColor(getResources().getColor(android.R.color.black));
		app_list = pullToRefreshListView.getRefreshableView();
	}

	@Override
	public void initData() {
		// The list request goes out before the adapter is set. Its reply is handled later on the
		// main thread, after setAdapter has run.
		cgi = new Cgi(handler);
		dialogUtils = DialogUtils.instance(getActivity());
		cgi.get_web_list_plugin(1);
		allAppAdapter = new AllPluginAdapter(getActivity(), datas,
				installed, this);
		app_list.setAdapter(allAppAdapter);
		// The 3 here routes each removal broadcast to case 3 of the handler.
		removePluginBroadCast = new RemovePluginBroadCast(getActivity(), handler, 3);
		removePluginBroadCast.register();

	}

	@Override
	public void initEvent() {
		plugin_messgae.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plugin_messgae:
				// Retry shows the loading state and disables further taps until a failure makes
				// the line clickable again.
				plugin_messgae.setTextColor(getResources().getColor(R.color.normal_font_color));
				plugin_messgae.setText(Utils.getStr(R.string.gettingtheplugininformation));
				plugin_pb.setVisibility(View.VISIBLE);
				cgi.get_web_list_plugin(1);
				plugin_messgae.setClickable(false);
				break;
			// ok and cancle are the buttons of the dialog held by dialogUtils; ok also closes the
			// activity.
			case R.id.ok:
				dialogUtils.dismiss();
				getActivity().finish();
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {

		// Returns true for every key, so this fragment reports every key event as handled.
		return true;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHiden() {
	}

	@Override
	public void onRefresh(Message msg) {
		// Only code 1, which carries the chosen Plugin, is acted on. Other codes are ignored.
		switch (msg.what) {
		case 1:
			Plugin plugin = (Plugin) msg.obj;
			Intent intent = new Intent("add_new_plugin");
			intent.putExtra("plugin", plugin);
			getActivity().sendBroadcast(intent);
			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initData registered.
		removePluginBroadCast.unRegister();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down repeats the full two-step load, list then properties.
		cgi.get_web_list_plugin(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

}
