/*
 * Lists plugins installed on the device and keeps the list current. Loading is a chain on one
 * handler. A Propertie arrives as what 2, which requests the web plugin list and rebuilds the
 * shown list at once. The list reply, what 1, stores the full catalogue in allDatas and rebuilds
 * again through getInstalledPlugin. A broadcast receiver appends newly installed plugins as what
 * 3. The error codes -1 and -2 turn the message text into a tap-to-retry control. Pull-down
 * refresh and that tap both restart the chain. Pressing back while the adapter reports it cannot
 * leave asks for confirmation first.
 */
package com.tornerio.ui;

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

import com.tornerio.adapter.InstalledAppAdapter;
import com.tornerio.broad.AddPluginBroadCast;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Plugin;
import com.tornerio.vo.Propertie;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 安装应用fragement
 * 
 */
public class InstalledPluginFragement extends BaseFragement implements
		FragementInterface, PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView plugin_messgae;
	private ProgressBar plugin_pb;

	private View mBaseView;

	private InstalledAppAdapter installedAppAdapter;

	/**
	 * datas is the adapter's backing list and is changed in place so notifyDataSetChanged sees it.
	 * allDatas holds the full catalogue from the last what 1 reply.
	 */
	private List<Plugin> datas;
	private List<Plugin> allDatas;
	private AddPluginBroadCast addPluginBroadCast;

	private Propertie propertie;
	private Cgi cgi;

	private DialogUtils dialogUtils;

	private PullToRefreshListView pullToRefreshListView;

	private ListView app_list;
	
	private LinearLayout get_plugin_ll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.installed_list, null);
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		get_plugin_ll = (LinearLayout) view.findViewById(R.id.get_plugin_ll);
		plugin_messgae = (TextView) view.findViewById(R.id.plugin_messgae);
		plugin_pb = (ProgressBar) view.findViewById(R.id.plugin_pb);
		plugin_messgae = (TextView) view.findViewById(R.id.plugin_messgae);
		plugin_pb = (ProgressBar) view.findViewById(R.id.plugin_pb);

		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.app_list);
		// Only pull-from-start is enabled, so onPullDownToRefresh is the refresh path.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setIsColor(1);
		pullToRefreshListView.setTextColor(getResources().getColor(
				android.R.color.black));
		app_list = pullToRefreshListView.getRefreshableView();

	}

	@Override
	public void initData() {
		dialogUtils = DialogUtils.instance(getActivity());
		datas = new ArrayList<Plugin>();
		allDatas = new ArrayList<Plugin>();
		installedAppAdapter = new InstalledAppAdapter(getActivity(), datas);
		app_list.setAdapter(installedAppAdapter);
		cgi = new Cgi(handler);
		cgi.get_properties(2);
		// Registered here and unregistered in onDestroy; its broadcasts come back as what 3.
		addPluginBroadCast = new AddPluginBroadCast(getActivity(), handler, 3);
		addPluginBroadCast.register();
	}

	@Override
	public void initEvent() {
		plugin_messgae.setOnClickListener(clickListener);
	}

	@Override
	public void onRefresh(Message msg) {
	}

	@Override
	public void onHiden() {

	}

	@Override
	public void onShow() {

	}

	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -2:
				// Both error codes end the pull animation, hide the spinner and make the message
				// clickable so a tap can retry.
				pullToRefreshListView.onRefreshComplete();
				Utils.Toast(Utils.getStr(R.string.Abnormalnetworkconnection));
				plugin_pb.setVisibility(View.GONE);
				plugin_messgae.setText(Utils.getStr(R.string.clicktherefreshplugininformation));
				plugin_messgae.setTextColor(getResources().getColor(
						R.color.home_bg_color));
				plugin_messgae.setClickable(true);
				break;
			case -1:
				pullToRefreshListView.onRefreshComplete();
				Utils.Toast(Utils.getStr(R.string.Thenetworkconnectionfailure));
				plugin_pb.setVisibility(View.GONE);
				plugin_messgae.setText(Utils.getStr(R.string.clicktherefreshplugininformation));
				plugin_messgae.setTextColor(getResources().getColor(
						R.color.home_bg_color));
				plugin_messgae.setClickable(true);
				break;

			case 1:

				// A null list keeps the previous catalogue, so the filter reruns over the old data
				// with the current propertie.
				List<Plugin> temps = (List<Plugin>) msg.obj;
				if (temps != null) {
					allDatas.clear();
					allDatas.addAll(temps);
				}
				datas.clear();
				List<Plugin> installed = getInstalledPlugin(propertie, allDatas);
				if (installed != null) {
					datas.addAll(installed);
				}

				pullToRefreshListView.onRefreshComplete();
				installedAppAdapter.notifyDataSetChanged();
				break;

			case 2:
				// Asks for the catalogue before filtering. On the first load allDatas is still
				// empty, so the list below comes from the fallback branch of getInstalledPlugin
				// and is replaced once what 1 arrives.
				cgi.get_web_list_plugin(1);
				propertie = (Propertie) msg.obj;
				datas.clear();
				List<Plugin> installedPlugins = getInstalledPlugin(propertie, allDatas);
				if (installedPlugins != null) {
					datas.addAll(installedPlugins);
				}
				installedAppAdapter.notifyDataSetChanged();
				
				get_plugin_ll.setVisibility(View.GONE);
				break;
			case 3:// 安装应用返回
				// Appends without checking for duplicates or the propertie map; the next what 1 or
				// what 2 rebuilds datas from scratch.
				datas.add((Plugin) msg.obj);
				installedAppAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Returns null when no Propertie has arrived yet, and callers then leave datas empty. With
	 * catalogue entries it keeps those whose name maps to "1"; with none it builds name-only
	 * Plugins from the map. For example, map {a:"1", b:"0", .c:"1"} with catalogue [a, b, d] gives
	 * [a]. With an empty catalogue it also gives [a], since .c is skipped as a hidden key.
	 */
	private List<Plugin> getInstalledPlugin(Propertie propertie,
			List<Plugin> allPlugins) {
		if (propertie == null)
			return null;

		List<Plugin> plugins = new ArrayList<Plugin>();
		Map<String, String> pluginMap = propertie.getPlugin();
		if (allPlugins != null && allPlugins.size() > 0) {
			Iterator<Plugin> iterator = allPlugins.iterator();
			while (iterator.hasNext()) {
				Plugin m = iterator.next();
				if (pluginMap.containsKey(m.getName())
						&& pluginMap.get(m.getName()).equals("1")) {
					plugins.add(m);
				}
			}
		} else {// 如果为空，那么值为"1"的非隐藏项均为插件
			Iterator<java.util.Map.Entry<String, String>> iterator = pluginMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				java.util.Map.Entry<String, String> next = iterator.next();
				String name = next.getKey();
				if (!name.startsWith(".") && next.getValue().equals("1")) {
					Plugin p = new Plugin();
					p.setName(next.getKey());
					plugins.add(p);
				}
			}
		}

		return plugins;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plugin_messgae:
				plugin_messgae.setTextColor(getResources().getColor(
						R.color.normal_font_color));
				plugin_messgae.setText(Utils.getStr(R.string.clicktherefreshplugininformation));
				plugin_pb.setVisibility(View.VISIBLE);
				cgi.get_properties(2);
				 // Blocks repeat taps until an error reply makes the text clickable again.
				 plugin_messgae.setClickable(false);
				break;
			// The cancle and ok ids belong to the dialog built in createDialog, which shares this
			// listener.
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				// Confirming leaves by finishing the host activity.
				getActivity().finish();
				break;

			default:
				break;
			}
		}
	};

	private void createDialog() {
		View view = View.inflate(getActivity(), R.layout.dialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(Utils.getStr(R.string.Ataskexecution));
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(Utils.getStr(R.string.tips));
		view.findViewById(R.id.ok).setOnClickListener(clickListener);
		view.findViewById(R.id.cancle).setOnClickListener(clickListener);
		dialogUtils.showMyDialog(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false only when a back press is held back to show the confirm dialog; every
		// other key returns true.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!installedAppAdapter.canBack()) {
				this.createDialog();
				ret = false;
			}
			break;

		default:
			break;
		}
		LogUtils.i("-----ins ret=" + ret);
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		addPluginBroadCast.unRegister();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		cgi.get_properties(2);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

}
