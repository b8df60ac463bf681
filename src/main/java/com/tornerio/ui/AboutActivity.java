/*
 * Shows the app version and a set of rows that open the manual, the protocol screen and three web
 * pages. Tapping a web row first sends the device a connectivity check (request code 3) and
 * records which row was tapped. The reply reaches the handler, which sets the connection flag and
 * calls goWeb. goWeb opens the chosen page, or the error page when the device reported no
 * connection. The update button hands off to MainActivity instead of checking here.
 */
package com.tornerio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.Constants;
import com.tornerio.utils.DownLandUtils;
import com.tornerio.utils.Utils;
import com.tornerio.vo.ApkVersion;
import com.tornerio.vo.TestInternetConnected;

public class AboutActivity extends BaseActivityImpl implements MyBaseInterface {
	private BaseFragement.TopBase topBase;
	private TextView version_tv;
	private Button update_btn;
	private Cgi cgi;
	private ApkVersion apkVersion;
	private DownLandUtils downLandUtils;
	private ProgressBar bar;
	private TextView progress_tv;
	private Intent data;
	/**
	 * Id of the last web row tapped, read only when the device answers. A second tap before the
	 * reply arrives changes which page opens.
	 */
	private int clickPos;
	/**
	 * Set only by an answer with code 3. Failures (-1, -2) leave it unchanged, so they open the
	 * page the last successful check allows, or the error page if none succeeded.
	 */
	private boolean isConncted = false;
	private RelativeLayout protocol_rl, weibo_rl, flagship_rl, office_web_rl;// 协议,官博,天猫精灵店,官方网站

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		// 初始化Top
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		// 初始化bottom
		new BaseFragement.BottomBase(findViewById(R.id.bottom), this, 3);

		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setCenterTitle(Utils.getStr(R.string.about), null);
		topBase.setTitleColorResource(R.color.home_bg_color);
		version_tv = (TextView) findViewById(R.id.version_tv);
		update_btn = (Button) findViewById(R.id.update_btn);
		protocol_rl = (RelativeLayout) findViewById(R.id.protocol_rl);
		weibo_rl = (RelativeLayout) findViewById(R.id.weibo_rl);
		flagship_rl = (RelativeLayout) findViewById(R.id.flagship_rl);
		office_web_rl = (RelativeLayout) findViewById(R.id.office_web_rl);

	}

	@Override
	public void initData() {
		version_tv.setText(Constants.APK_VERSON);
		cgi = new Cgi(handler);

	}

	@Override
	public void initEvent() {
		update_btn.setOnClickListener(clickListener);
		protocol_rl.setOnClickListener(clickListener);
		weibo_rl.setOnClickListener(clickListener);
		flagship_rl.setOnClickListener(clickListener);
		office_web_rl.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flagship_rl:	//天猫精灵店
				// The request is sent before clickPos is set. This is harmless because the reply
				// is handled on the main thread after onClick returns.
				cgi.test_internet_connected(3, "set_relay");
				clickPos = R.id.flagship_rl;
				break;	
			case R.id.weibo_rl:		//官方微博
				cgi.test_internet_connected(3, "set_relay");
				clickPos = R.id.weibo_rl;
				break;
			case R.id.office_web_rl://官方网站
				cgi.test_internet_connected(3, "set_relay");
				clickPos = R.id.office_web_rl;
				break;
			case R.id.update_btn:	//检查更新
				// The update check is not done here; MainActivity is opened with the "Exploration"
				// extra set to true.
				Intent intent = new Intent(AboutActivity.this, MainActivity.class);
				intent.putExtra("Exploration", true);
				startActivity(intent);
				break;
			case R.id.protocol_rl:	//协议
				startActivity(new Intent(AboutActivity.this, ProtocolActivity.class));
				break;	
			// top_left is the back button that initView registered with this same listener.
			case R.id.top_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// A failed request still opens a page, using whatever isConncted last held.
			case -1:
				goWeb(clickPos);
				break;
			case -2:
				goWeb(clickPos);
				break;
			case 3:
				TestInternetConnected test = (TestInternetConnected) msg.obj;
				// Any status other than "ok" counts as offline.
				isConncted = test.getStatus().equals("ok") ? true : false;
				goWeb(clickPos);
				break;
			}
		}
	};

	/**
	 * A postion of 0, meaning no web row was tapped yet, matches no case, so nothing opens.
	 */
	private void goWeb(int postion) {
		switch (postion) {
		case R.id.flagship_rl:
			data = new Intent("android.intent.action.VIEW");
			data.setData(Uri.parse("http://store.vendor.example/"));
			if (!isConncted) {
				data.setData(Uri.parse(Constants.CGI_URL.ERROR_HTML));
			}
			startActivity(data);
			break;
		case R.id.weibo_rl:
			data = new Intent("android.intent.action.VIEW");
			data.setData(Uri.parse("http://weibo.com/u/0000000000"));
			if (!isConncted) {
				data.setData(Uri.parse(Constants.CGI_URL.ERROR_HTML));
			}
			startActivity(data);
			break;
		case R.id.office_web_rl:
			data = new Intent("android.intent.action.VIEW");
			// The office site differs by locale; the offline error page still overrides either
			// choice.
			if (Utils.isChinese()) {
				data.setData(Uri.parse("http://www.vendor-cn.example/"));
			} else {
				data.setData(Uri.parse("http://www.vendor.example/"));
			}
			if (!isConncted) {
				data.setData(Uri.parse(Constants.CGI_URL.ERROR_HTML));
			}
			startActivity(data);
			break;

		}
	}

}
