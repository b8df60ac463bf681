/*
 * Collects a feedback message and contact text from the user, then emails them with router and
 * phone details added. A send tap that passes validation shows a loading dialog and starts a chain
 * of Cgi requests. All replies arrive on one Handler in order: local address (what 5), router
 * status (3), router properties (4), then the mail result (1). Each step adds entries to the
 * shared mFeedBackInfo map and issues the next request. Failure replies (what -1 or -2, failed
 * step in arg1) skip that step's data but continue, so the mail is still sent. A connectivity
 * probe at start (what 2) sets isConnected, which gates sending.
 */
package com.tornerio.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.MailSenderInfo;
import com.tornerio.utils.SimpleMailSender;
import com.tornerio.utils.Utils;
import com.tornerio.vo.Propertie;
import com.tornerio.vo.SohuLocalAddress;
import com.tornerio.vo.Status;
import com.tornerio.vo.TestInternetConnected;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivityImpl implements
		MyBaseInterface {

	private Button send_feedback_btn;
	private EditText feedback_message_et;
	private EditText feedback_phone_et;
	private BaseFragement.TopBase topBase;
	/**
	 * Stays false until the what-2 reply reports "ok", so a tap made before that reply arrives is
	 * refused by check.
	 */
	private boolean isConnected = false;
	private MailSenderInfo mailInfo;

	private Cgi cgi;

	private DialogUtils dialogUtils;

	/**
	 * Insertion-ordered, so the mail body lists entries in the order the chain adds them. The map
	 * is never cleared, so a repeated send re-puts the same keys, which keep their first position
	 * and take the new values.
	 */
	private Map<String, String> mFeedBackInfo = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		new BaseFragement.BottomBase(findViewById(R.id.bottom), this, 3);
		topBase.setCenterTitle(Utils.getStr(R.string.feed_back), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		send_feedback_btn = (Button) findViewById(R.id.send_feedback_btn);
		feedback_phone_et = (EditText) findViewById(R.id.feedback_phone_et);
		feedback_message_et = (EditText) findViewById(R.id.feedback_message_et);
	}

	@Override
	public void initData() {
		dialogUtils = DialogUtils.instance(this);
		// The Cgi reports each reply through this activity's handler, keyed by the what code
		// passed to each request.
		cgi = new Cgi(handler);
		cgi.test_internet_connected(2, null);
	}

	@Override
	public void initEvent() {
		send_feedback_btn.setOnClickListener(clickListener);
	}

	/**
	 * 设置邮件配置信息
	 */
	private void setMailInfo() {
		// A new sender config is built on each send, before the reply chain starts, because the
		// what-4 step passes mailInfo to sendMail.
		mailInfo = new MailSenderInfo();
		mailInfo.setMailServerHost("smtp.qq.com");
		mailInfo.setMailServerPort("25");
		mailInfo.setValidate(true);
		mailInfo.setUserName("feedback.sender" + "@mail.example"); // 你的邮箱地址
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
		mailInfo.setFromAddress("feedback.sender" + "@mail.example"); // 发送的邮箱
		mailInfo.setToAddress("feedback.team@mail.example");
		mailInfo.setSubject("Router-R1 Android Apk " + Utils.getApkVersion()
				+ " 意见反馈"); // 邮件主题
		mFeedBackInfo.put("\n反馈信息", "====================================");
		mFeedBackInfo.put("联系方式", feedback_phone_et.getText().toString());
		mFeedBackInfo
				.put("反馈意见", feedback_message_et.getText().toString());
		// Starts the reply chain; the form fields are already stored, so the address, router and
		// phone sections follow them in the body.
		cgi.get_localAddress(5);
	}

	private void sendMail(Map<String, String> feedBackInfo, MailSenderInfo m) {
		// The body is rendered only now, after every chain step has added its entries.
		String sendStr = getMailInfo(feedBackInfo);
		m.setContent(sendStr);
		SimpleMailSender sms = new SimpleMailSender();
		// The outcome comes back later as a what-1 message carrying a Boolean.
		sms.sendTextMail(m, handler, 1); // 发送文体格式
	}

	private String getMailInfo(Map<String, String> infos) {
		String mailInfo = "";
		for (Map.Entry<String, String> entity : infos.entrySet()) {
			// Each entry becomes one "key=value" line. Section header keys start with a newline,
			// so each header line is preceded by a blank line in the body.
			mailInfo += entity.getKey() + "=" + entity.getValue() + "\n";
		}
		return mailInfo;
	}

	private Map<String, String> getDeviceInfo(Status status) {
		Map<String, String> deviceInfos = new LinkedHashMap<String, String>();
		deviceInfos.put("hostname", status.getHostname());
		deviceInfos.put("system", status.getSystem());
		deviceInfos.put("model", status.getModel());
		deviceInfos.put("memtotal", status.getMemtotal());
		deviceInfos.put("memfree", status.getMemfree());
		deviceInfos.put("uptime", status.getUptime());
		deviceInfos.put("uptime_human_readable",
				status.getUptime_human_readable());
		// Only the number of connected clients is reported, not their details.
		deviceInfos.put("client_count_size",
				status.getClient_count().size() + "");
		return deviceInfos;
	}

	private Map<String, String> getDeviceVersionInfo(Propertie propertie) {
		Map<String, String> deviceVersionInfo = new LinkedHashMap<String, String>();
		deviceVersionInfo.put("firmware_ver", propertie.getAll()
				.getFirmware_ver());
		deviceVersionInfo.put("webui_ver", propertie.getAll().getWebui_ver());
		return deviceVersionInfo;
	}

	/**
	 * 收集手机信息
	 */
	private Map<String, String> getPhoneInfo() {
		// Version and phone header entries come first, then one entry per declared field of Build,
		// named by the field name.
		Map<String, String> deviceInfos = new LinkedHashMap<String, String>();
		deviceInfos.put("\nAPK版本", "====================================");
		deviceInfos.put("Apk Version Name", Utils.getApkVersion());
		deviceInfos.put("Apk Version Code", Utils.getApkVersionCode());
		deviceInfos.put("\n手机信息", "====================================");
		deviceInfos.put("Android Version", Utils.getAndroidVersion() + "");
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			// fields that cannot be read are skipped
			try {
				field.setAccessible(true);
				// get(null) reads static fields; a null value makes toString throw, and that lands
				// in the same catch as an unreadable field.
				deviceInfos.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {

			}
		}
		return deviceInfos;
	}

	/**
	 * Returns true only when the message is non-blank, the trimmed contact has at least five
	 * characters and the connectivity probe succeeded. Checks run in that order and only the first
	 * failure is toasted, e.g. contact "1234" is rejected while "12345" passes.
	 */
	private boolean check(String message, String phone) {
		boolean isPass = false;

		if (message.trim().length() <= 0) {
			Utils.Toast(Utils.getStr(R.string.full_feed_info));
		} else if (phone.trim().length() <= 4) {
			Utils.Toast(Utils.getStr(R.string.full_feed_connectinfo));
		} else if (!isConnected) {
			Utils.Toast(Utils.getStr(R.string.check_internet));
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * The click handler calls run() directly instead of posting it or giving it to a thread, so
	 * setMailInfo runs on the UI thread.
	 */
	Runnable sendMailRun = new Runnable() {

		@Override
		public void run() {
			setMailInfo();
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_feedback_btn:
				if (check(feedback_message_et.getText().toString(),
						feedback_phone_et.getText().toString())) {
					dialogUtils.showLoading(Utils.getStr(R.string.send_ing));
					// The loading dialog stays up until the what-1 reply dismisses it.
					sendMailRun.run();
				}

				break;
			case R.id.top_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean sendStatus;
			switch (msg.what) {
			// Final step: success toasts and closes the screen; failure only toasts, leaving the
			// form filled for another try.
			case 1:
				dialogUtils.dismiss();

				sendStatus = (Boolean) msg.obj;
				if (sendStatus) {
					Utils.Toast(Utils.getStr(R.string.send_success));
					finish();
				} else {
					Utils.Toast(Utils.getStr(R.string.send_error));
				}
				break;
			case 2:
				TestInternetConnected internetConnected = (TestInternetConnected) msg.obj;
				isConnected = internetConnected.getStatus().equals("ok");
				break;
			// Router status arrives after the address step; its section is added, then properties
			// are requested.
			case 3:
				Status status = (Status) msg.obj;
				mFeedBackInfo.put("\n固件信息", "====================================");
				mFeedBackInfo.putAll(getDeviceInfo(status));
				cgi.get_properties(4);
				break;
			// Last data step: versions and phone details are appended and the mail goes out with
			// the config built in setMailInfo.
			case 4:
				Propertie propertie = (Propertie) msg.obj;
				mFeedBackInfo.putAll(getDeviceVersionInfo(propertie));
				mFeedBackInfo.putAll(getPhoneInfo());
				sendMail(mFeedBackInfo, mailInfo);
				break;
			case 5:
				SohuLocalAddress localAddress = (SohuLocalAddress) msg.obj;
				mFeedBackInfo.put("用户地址", localAddress.getCname()); // 用户地址位置
				cgi.get_status(3);
				break;
			// Failure replies name the failed request in arg1 and move to the next step without
			// that step's data. A failed step 4 still sends the mail, with phone info but no
			// version entries.
			case -1:
				switch (msg.arg1) {
				case 3:
					cgi.get_properties(4);
					break;
				case 4:
					mFeedBackInfo.putAll(getPhoneInfo());
					sendMail(mFeedBackInfo, mailInfo);
					break;
				case 5:
					cgi.get_status(3);
					break;

				default:
					break;
				}
				break;
			// Routes exactly like -1.
			case -2:
				switch (msg.arg1) {
				case 3:
					cgi.get_properties(4);
					break;
				case 4:
					mFeedBackInfo.putAll(getPhoneInfo());
					sendMail(mFeedBackInfo, mailInfo);
					break;
				case 5:
					cgi.get_status(3);
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		};
	};

}
