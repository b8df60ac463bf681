/*
 * Shows the devices connected to the router next to its blacklist, lets the user block or unblock
 * one, and keeps the list current by polling. The handler cases pair with the codes passed to the
 * cgi calls, so the steps chain: code 1 (blacklist) requests status as 2, code 4 requests it as 3,
 * and both status replies go through refreshList. refreshList schedules getBlak five seconds
 * later, which starts again at 1. Block and unblock arrive as codes 5 and 6, and their replies 7
 * and 8 resume polling. Polling is paused with removeCallbacks while an action is pending, and
 * isRun stops it after destruction.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tornerio.adapter.TerminalAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.ConnectClient;
import com.tornerio.vo.ListBlack;
import com.tornerio.vo.Status;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端管理
 * 锁定wifi显示已接入终端，可设置拉黑合或解禁
 */
public class TerminalManagementActivity extends BaseActivityImpl implements
		MyBaseInterface, PullToRefreshBase.OnRefreshListener2<ListView> {

	private BaseFragement.TopBase topBase;
	private RelativeLayout use_mag_rl;
	private LinearLayout loading_ll;

	/**
	 * 容器listView
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * 列表
	 */
	private ListView tab_bottom;

	/**
	 * 状态
	 */
	private Status status;

	/**
	 * Cleared only in onDestroy; getBlak checks it so that a poll still queued after the activity
	 * is gone sends no request.
	 */
	private boolean isRun = true;
	/**
	 * 接入列表数据
	 */
	private List<Status.ClientCount> datas;

	/**
	 * 黑名单数据
	 */
	private List<ListBlack> datas1;

	/**
	 * 接口请求
	 */
	private Cgi cgi;

	/**
	 * 列表适配器
	 */
	private TerminalAdapter terminalAdapter;

	/**
	 * 刷新按钮旋转动画
	 */
	private Animation animation;

	private CheckBox open_ter_ck;

	private WifiAdmin admin;

	private DialogUtils dialogUtils;

	/**
	 * Rows given to the adapter: this device's entries first, then other connected clients, then
	 * blacklisted devices not connected now. It holds both ClientCount and ListBlack entries, so
	 * both are ConnectClient types.
	 */
	private List<ConnectClient> connectClients;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_management_activity);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setCenterTitle(Utils.getStr(R.string.user_manager), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.tab_bottom);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setIsColor(1);
		pullToRefreshListView.setTextColor(getResources().getColor(
				android.R.color.black));

		tab_bottom = pullToRefreshListView.getRefreshableView();
		open_ter_ck = (CheckBox) findViewById(R.id.open_ter_ck);
		use_mag_rl = (RelativeLayout) findViewById(R.id.use_mag_rl);

		loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
	}

	@Override
	public void initData() {
		dialogUtils = DialogUtils.instance(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.center_rotate);
		animation.setInterpolator(new LinearInterpolator());

		admin = new WifiAdmin(this);
		cgi = new Cgi(handler);
		// First load: the blacklist reply (code 1) triggers a status request with code 2, whose
		// case also hides the loading view.
		cgi.get_params(1, "list_black");

		datas = new ArrayList<Status.ClientCount>();
		datas1 = new ArrayList<ListBlack>();
		connectClients = new ArrayList<ConnectClient>();

		new BaseFragement.BottomBase(findViewById(R.id.bottom), this, 3);

		// Row actions reach the activity through this handler as codes 5 and 6, each carrying a
		// MAC in msg.obj.
		terminalAdapter = new TerminalAdapter(this, connectClients,
				admin.getMacAddress(), handler);
		tab_bottom.setAdapter(terminalAdapter);
	}

	@Override
	public void initEvent() {
		open_ter_ck.setOnClickListener(clickListener);
	}


	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.open_ter_ck:
				// Polling is paused so that a poll reply cannot reset the checkbox from old status
				// before the change is applied; the reply (code 7) polls again at once.
				handler.removeCallbacks(getBlak);
				dialogUtils.showLoading(Utils.getStr(R.string.excute_ing));
				// Sends "1" to open and "0" to close, matching the "1" prefix that refreshList
				// reads back from status.
				cgi.set_params(7, "list_white", "flag", "open",
						open_ter_ck.isChecked() ? "1" : "0");
				break;
			case R.id.top_right:
				LogUtils.i("--------right view");
				// The icon spins and stays disabled until the status reply (code 3) clears the
				// animation.
				topBase.getTop_right().startAnimation(animation);
				topBase.getTop_right().setEnabled(false);
				cgi.get_params(4, "list_black");
				break;

			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// The blacklist is kept in datas1 until the matching status reply arrives, so both
			// lists are merged in one refreshList call.
			case 1:
				datas1 = (List<ListBlack>) msg.obj;
				cgi.get_status(2);
				break;
			case 2:
				topBase.getTop_right().clearAnimation();

				status = (Status) msg.obj;
				datas = status.getClient_count();

				loading_ll.setVisibility(View.GONE);

				refreshList(datas1, datas, status.getOpen());

				break;

			// Manual refresh (pull or top button) lands here; the loading view was already hidden
			// by the first load.
			case 3:
				LogUtils.i("------------手动刷新");
				topBase.getTop_right().clearAnimation();

				status = (Status) msg.obj;
				datas = status.getClient_count();

				refreshList(datas1, datas, status.getOpen());
				break;
			case 4:

				datas1 = (List<ListBlack>) msg.obj;
				cgi.get_status(3);
				break;
			// Block request from an adapter row; the reply comes back as 7.
			case 5:
				handler.removeCallbacks(getBlak);
				dialogUtils.showLoading(Utils.getStr(R.string.excute_ing));
				String mac = (String) msg.obj;
				cgi.control(7, "auth", "block," + mac);
				break;

			// Unblock request; its reply comes back as 8, which waits 5 s before the next poll.
			case 6:
				handler.removeCallbacks(getBlak);
				dialogUtils.showLoading(Utils.getStr(R.string.excute_ing));
				String mac1 = (String) msg.obj;
				cgi.control(8, "auth", "unblock," + mac1);
				break;
			case 7:
				dialogUtils.dismiss();
				handler.post(getBlak);
				break;
			case 8:
				dialogUtils.dismiss();
				handler.postDelayed(getBlak, 5000);
				break;

			// Both failure cases reset every busy indicator, because the first load, a manual
			// refresh or an action may be the request that failed.
			case -1:
				loading_ll.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				dialogUtils.dismiss();

				// 清楚动画
				topBase.getTop_right().clearAnimation();
				// 重新开启点击事件
				topBase.getTop_right().setEnabled(true);

				Utils.Toast(Utils.getStr(R.string.bugeili));
				// A failed request does not end polling: the next poll follows 5 s later.
				handler.removeCallbacks(getBlak);
				handler.postDelayed(getBlak, 5000);
				break;
			case -2:
				loading_ll.setVisibility(View.GONE);
				
				pullToRefreshListView.onRefreshComplete();
				dialogUtils.dismiss();

				// 清楚动画
				topBase.getTop_right().clearAnimation();
				// 重新开启点击事件
				topBase.getTop_right().setEnabled(true);

				Utils.Toast(Utils.getStr(R.string.net_error));
				// A failed request does not end polling: the next poll follows 5 s later.
				handler.removeCallbacks(getBlak);
				handler.postDelayed(getBlak, 5000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds connectClients from the blacklist and the connected clients, syncs the checkbox
	 * with the open flag and schedules the next poll. Any status reply ends the pull indicator
	 * here.
	 */
	public void refreshList(List<ListBlack> datas1,
			List<Status.ClientCount> datas, String open) {

		pullToRefreshListView.onRefreshComplete();
		LogUtils.i("----------------refresh");
		boolean isBlack = false;
		String mac = admin.getMacAddress();
		String ssid = admin.getSsid();
		LogUtils.i("-----connect ssid=" + ssid + "-----connect mac=" + admin.getMacAddress());

		// Collects the entries to drop from datas before the merge.
		List<Status.ClientCount> remove = new ArrayList<Status.ClientCount>();

		connectClients.clear();

		// Any value starting with "1" counts as open, for example "1"; anything else unchecks the
		// box and hides the list.
		open_ter_ck.setChecked(open.startsWith("1") ? true : false);


		tab_bottom.setVisibility(open_ter_ck.isChecked()?View.VISIBLE:View.GONE);

		// 循环判断手机是否在黑名单列表中
		// 提取本机在连接列表中状态
		if (datas != null) {
			for (Status.ClientCount clientCount : datas) {
				// MACs are compared ignoring case. This device's entries go in first so they head
				// the list, and flag "1" marks it as blocked.
				if (mac.toLowerCase().equals(clientCount.getMac().toLowerCase())) {
					connectClients.add(clientCount);
					remove.add(clientCount);
					if (clientCount.getFlag().equals("1")) {
						isBlack = true;
					}
				}

			}

			// 如果在黑名单列表中，除去显示手机自己的
			if (isBlack) {
				// A blocked device sees only its own entries. Example: datas [own(flag 1), X],
				// blacklist [Z] gives remove = [own, X], datas becomes empty, datas1 is cleared,
				// and the result is [own].
				remove.clear();
				remove.addAll(datas);
				datas1.clear();
			}

			// 去除本机在接入列表中的数据
			datas.removeAll(remove);

			// Example when not blocked: datas [own, X, Y] and blacklist [Z, X] give [own, X, Y,
			// Z]; X is already shown as connected, so it is not added again.
			connectClients.addAll(datas);
			// Blacklisted devices that are not connected now follow the clients, so they can be
			// unblocked too.
			for (ListBlack black : datas1) {
				boolean connected = false;
				for (Status.ClientCount clientCount : datas) {
					// Any match marks the blacklisted MAC as connected; the loop does not stop
					// early.
					connected |= clientCount.getMac().equalsIgnoreCase(black.getBlack_mac());
				}
				if (!connected) {
					connectClients.add(black);
				}
			}

			// While access control is closed the adapter is not refreshed and the list stays
			// hidden.
			if (open_ter_ck.isChecked()){
				terminalAdapter.refresh(connectClients, isBlack);
			}
			
			// Replaces any queued poll so that only one is pending. When datas is null, this
			// branch is skipped and no next poll is scheduled here.
			handler.removeCallbacks(getBlak);
			handler.postDelayed(getBlak, 5000);

		}

	}

	Runnable getBlak = new Runnable() {

		@Override
		public void run() {
			if (isRun) {
				// Restarts the cycle at code 1, the same path as the first load.
				cgi.get_params(1, "list_black");
			}
		}
	};




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued getBlak posts are not removed; they run but send nothing once isRun is false.
		isRun = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the same codes 4 and 3 as the top refresh button.
		cgi.get_params(4, "list_black");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

}
