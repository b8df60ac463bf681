/*
 * Screen where the user backs up and restores the phone's SMS and contacts, and manages a list of
 * folders to back up for the Wi-Fi network the phone is on. That list and three per-network
 * checkbox settings are keyed by the access point's BSSID. Folder entries are loaded from the
 * database in initData, changed in memory through a picker dialog or BackUpFileActivity, and
 * written back in onDestroy. SMS and contacts backups are JSON files in app-private storage. The
 * SMS file is also uploaded to the device's SMB share: a Cgi disk request answers through handler,
 * a worker thread uploads, and the transfer callbacks report back to handler.
 */
package com.tornerio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tornerio.adapter.BackUpFileAdapter;
import com.tornerio.adapter.BackupAdapter;
import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.db.DBHelper;
import com.tornerio.samba.transfer.BackupAndRecoveryCommon;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.AnalyzeJsonInfo;
import com.tornerio.utils.ContactsContractUtils;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.SmsUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.BackUp;
import com.tornerio.vo.ContactsContract;
import com.tornerio.vo.SmsInfo;
import com.tornerio.vo.WifiShd;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * 自动备份
 */
public class BackupRecoveryConfigActivity extends BaseActivityImpl implements MyBaseInterface {
	private LinearLayout top;

	/**
	 * 短信备份
	 **/
	private LinearLayout sms_backup_ll;
	/**
	 * 短信恢复
	 **/
	private LinearLayout sms_recovery_ll;
	/**
	 * 联系人备份
	 **/
	private LinearLayout contacts_backup_ll;
	/**
	 * 联系人恢复
	 **/
	private LinearLayout contacts_recovery_ll;
	/**
	 * 对备份的内容在选择备份 更改备份的情况
	 **/
	private RelativeLayout backup_rl;

	/**
	 * 是否备份短信
	 */
	private CheckBox sms_ck;
	/**
	 * 自定义备份
	 **/
	private CheckBox custom_ck;
	/**
	 * 自动备份
	 **/
	private CheckBox automatic_ck;
	/**
	 * 点击添加备份
	 **/
	private ImageView add_backup;
	/**
	 * 要备份的文件夹
	 **/
	private ListView backup_list;
	/**
	 * 通讯录和短信恢复
	 **/
	private LinearLayout tel_sms_ll;
	/**
	 * Two-page pager (automatic, manual) kept in step with select_backup_rg: selecting a page
	 * checks the matching radio button, and checking a button moves the pager.
	 */
	private ViewPager pager;
	private RadioGroup select_backup_rg;
	private RadioButton auto_rb, manual_rb;
	private List<BaseFragement> fragements;
	private MyPageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before initData sets adapters and restores checkbox states, and
		// initEvent attaches listeners only after that restore.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_recovery_activity);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		top = (LinearLayout) findViewById(R.id.top);
		// topBase is used in initData for the titles, so it has to be built here first.
		topBase = new BaseFragement.TopBase(top);
		new BaseFragement.BottomBase(findViewById(R.id.bottom),
				this, 3);
		sms_backup_ll = (LinearLayout) findViewById(R.id.sms_backup_ll);
		sms_recovery_ll = (LinearLayout) findViewById(R.id.sms_recovery_ll);
		contacts_backup_ll = (LinearLayout) findViewById(R.id.contacts_backup_ll);
		contacts_recovery_ll = (LinearLayout) findViewById(R.id.contacts_recovery_ll);
		backup_rl = (RelativeLayout) findViewById(R.id.backup_rl);
		sms_ck = (CheckBox) findViewById(R.id.sms_ck);
		custom_ck = (CheckBox) findViewById(R.id.custom_ck);
		automatic_ck = (CheckBox) findViewById(R.id.automatic_ck);
		add_backup = (ImageView) findViewById(R.id.add_backup);
		backup_list = (ListView) findViewById(R.id.backup_list);
		tel_sms_ll = (LinearLayout) findViewById(R.id.tel_sms_ll);
		pager = (ViewPager) findViewById(R.id.viewPager);
		select_backup_rg = (RadioGroup) findViewById(R.id.select_backup_rg);
		auto_rb = (RadioButton) findViewById(R.id.auto_rb);
		manual_rb = (RadioButton) findViewById(R.id.manual_rb);

	}

	@Override
	public void initData() {
		fragements = new ArrayList<BaseFragement>();
		// Page 0 is the automatic backup, page 1 the manual one, as the radio group has them.
		fragements.add(new AutoBackupFragement());
		fragements.add(new ManualBackupFragment());
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), pager,
				fragements);
		pager.setAdapter(pageAdapter);
		// admin's BSSID is the key for the stored folder rows and the checkbox preferences, so it
		// is created before either is read.
		admin = new WifiAdmin(this);
		dbUtils = Utils.getDbUtils();
		LogUtils.i("ssid=" + admin.getSsid() + "---mac =" + admin.getBSSID());
		try {
			// Only folder entries saved under the current access point's MAC are loaded; when the
			// query finds nothing, an empty list is used so later adds and the adapter have a list
			// to work on.
			backUps = dbUtils.findAll(Selector.from(BackUp.class).where(
					DBHelper.BackUp.Mac, "=", admin.getBSSID()));
			if (backUps == null)
				backUps = new ArrayList<BackUp>();
		} catch (DbException e) {
			e.printStackTrace();
		}
		backupAdapter = new BackupAdapter(this, backUps);
		backup_list.setAdapter(backupAdapter);
		dialogUtils = DialogUtils.instance(this);
		topBase.setCenterTitle(Utils.getStr(R.string.back_and_rec), null);
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		smsUtils = new SmsUtils(this);
		contactsContractUtils = new ContactsContractUtils(this);
		gson = new Gson();
		// Cgi answers are posted to handler, whose what codes drive the SMS upload.
		cgi = new Cgi(handler);
		// Preferences store the strings "true" or "false" per BSSID, for example key "sms_ck_"
		// plus the BSSID; a missing key reads as "false".
		if (Utils.shareGet("sms_ck_" + admin.getBSSID(), "false").equals("true"))
			sms_ck.setChecked(true);
		if (Utils.shareGet("custom_ck_" + admin.getBSSID(), "false").equals(
				"true"))
			custom_ck.setChecked(true);
		if (Utils.shareGet("automatic_ck_" + admin.getBSSID(), "false").equals(
				"true"))
			automatic_ck.setChecked(true);
		// changeListener is not attached yet, so setChecked above triggers no callback and
		// backup_rl's visibility has to be set by hand here.
		if (custom_ck.isChecked()) {
			backup_rl.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initEvent() {
		sms_backup_ll.setOnClickListener(clickListener);
		sms_recovery_ll.setOnClickListener(clickListener);
		contacts_backup_ll.setOnClickListener(clickListener);
		contacts_recovery_ll.setOnClickListener(clickListener);
		custom_ck.setOnCheckedChangeListener(changeListener);
		sms_ck.setOnCheckedChangeListener(changeListener);
		automatic_ck.setOnCheckedChangeListener(changeListener);
		add_backup.setOnClickListener(clickListener);
		backup_list.setOnItemClickListener(itemClickListener);
		tel_sms_ll.setOnClickListener(clickListener);
		select_backup_rg.setOnCheckedChangeListener(checkedChangeListener);
		pager.setOnPageChangeListener(onPageChangeListener);
		// Clicking the second radio button at start runs checkedChangeListener, so the screen
		// opens on the manual page with its tab styled as selected.
		RadioButton rb = (RadioButton) select_backup_rg.getChildAt(1);
		rb.performClick();
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// Runs when the page changes by swiping; checking the radio button also runs
		// checkedChangeListener, which sets the same page again.
		@Override
		public void onPageSelected(int position) {
			((RadioButton) select_backup_rg.getChildAt(position))
					.setChecked(true);
			setPositionClick(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any button that is not the first child selects page 1.
			if (group.getCheckedRadioButtonId() == group.getChildAt(0).getId()) {
				pager.setCurrentItem(0);
				setPositionClick(0);
			} else {
				pager.setCurrentItem(1);
				setPositionClick(1);
			}

		}
	};

	/**
	 * Position 0 gives auto_rb the selected background and text color and manual_rb the normal
	 * ones; any other position swaps them.
	 */
	public void setPositionClick(int position) {
		if (position == 0) {
			manual_rb.setBackgroundResource(R.drawable.allapp_normal_bg);
			auto_rb.setBackgroundResource(R.drawable.installed_click_bg);
			manual_rb.setTextColor(getResources().getColor(
					R.color.app_normal_color));
			auto_rb.setTextColor(getResources().getColor(R.color.app_click_color));
		} else {
			manual_rb.setBackgroundResource(R.drawable.installed_click_bg);
			auto_rb.setBackgroundResource(R.drawable.allapp_normal_bg);
			auto_rb.setTextColor(getResources().getColor(
					R.color.app_normal_color));
			manual_rb.setTextColor(getResources().getColor(R.color.app_click_color));
		}
	}

	/**
	 * One listener for every clickable row, the add button and the top-left back button,
	 * dispatched on view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_backup:
				createAddBackUpDialog();
				break;
			case R.id.sms_backup_ll:
				// SMS backup: the messages are written as JSON to the private file sms_backup.txt,
				// and the upload starts when handler receives the disk answer.
				smsInfos = smsUtils.getSmsInfo();
				try {
					// The old file is deleted first so the new JSON is not added to a previous
					// backup.
					File f = new File(getFilesDir() + "/sms_backup.txt");
					if (f.exists()) {
						f.delete();
					}
					FileOutputStream outputStream = openFileOutput(
							"sms_backup.txt", Context.MODE_PRIVATE);
					FileUtils.instance().saveJsonFile(gson.toJson(smsInfos),
							outputStream);

					// The device reports its disks (handler what 2); the file is then uploaded there.
					cgi.get_params(2, "wifi_shd", "additional");
					dialogUtils.showLoading("\u6b63\u5728\u5907\u4efd");
				} catch (Exception e) {
					e.printStackTrace();
					dialogUtils.dismiss();
					Utils.Toast("\u77ed\u4fe1\u5907\u4efd\u5931\u8d25");
				}
				LogUtils.i(gson.toJson(smsInfos));
				break;
			case R.id.sms_recovery_ll:
				try {
					// Restore reads sms_backup.txt back from private storage; if it was never
					// written, FileNotFoundException shows the not-yet-backed-up toast.
					FileInputStream inputStream = openFileInput("sms_backup.txt");
					List<SmsInfo> smsInfos = AnalyzeJsonInfo.instance()
							.analyzeSms(
									FileUtils.instance().input2Str(inputStream));
					// deleteSmsInfo(null, null) runs before the parsed messages are inserted.
					smsUtils.deleteSmsInfo(null, null);
					smsUtils.insertSmsInfo(smsInfos);
					Utils.Toast("\u77ed\u4fe1\u6062\u590d\u6210\u529f");
				} catch (FileNotFoundException e) {
					Utils.Toast("\u60a8\u8fd8\u5c1a\u672a\u5907\u4efd\u8fc7\u77ed\u4fe1");
				}
				break;
			case R.id.contacts_backup_ll:
				// Contacts are kept only in the local file contacts_contracts.txt; unlike SMS,
				// nothing is uploaded.
				contactsContracts = contactsContractUtils.getContacts();
				File f = new File(getFilesDir() + "/contacts_contracts.txt");
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream outputStream = openFileOutput(
							"contacts_contracts.txt", Context.MODE_PRIVATE);
					FileUtils.instance().saveJsonFile(
							gson.toJson(contactsContracts), outputStream);
					Utils.Toast("\u901a\u8baf\u5f55\u5907\u4efd\u6210\u529f");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				LogUtils.i(gson.toJson(contactsContracts));
				break;
			case R.id.contacts_recovery_ll:
				try {
					// Parses the JSON written by the contacts backup and hands the list to
					// recoverContacts.
					FileInputStream inputStream = openFileInput("contacts_contracts.txt");
					List<ContactsContract> contracts = AnalyzeJsonInfo
							.instance().analyzeCon(
									FileUtils.instance().input2Str(inputStream));
					contactsContractUtils.recoverContacts(contracts);
					Utils.Toast("\u901a\u8baf\u5f55\u6062\u590d");
				} catch (FileNotFoundException e) {
					Utils.Toast("\u60a8\u8fd8\u5c1a\u672a\u5907\u4efd\u8fc7\u901a\u8baf\u5f55");
				}
				break;
			// Restores contacts and then SMS in separate try blocks, so a missing contacts file
			// still lets the SMS restore run.
			case R.id.tel_sms_ll:
				try {

					FileInputStream inputStream = openFileInput("contacts_contracts.txt");
					List<ContactsContract> contracts = AnalyzeJsonInfo
							.instance().analyzeCon(
									FileUtils.instance().input2Str(inputStream));
					contactsContractUtils.recoverContacts(contracts);
					Utils.Toast("\u901a\u8baf\u5f55\u6062\u590d\u6210\u529f");
				} catch (FileNotFoundException e) {
					Utils.Toast("\u60a8\u8fd8\u5c1a\u672a\u5907\u4efd\u8fc7\u901a\u8baf\u5f55");
				}
				try {
					FileInputStream inputStream = openFileInput("sms_backup.txt");
					List<SmsInfo> smsInfos = AnalyzeJsonInfo.instance()
							.analyzeSms(
									FileUtils.instance().input2Str(inputStream));
					smsUtils.deleteSmsInfo(null, null);
					smsUtils.insertSmsInfo(smsInfos);
					Utils.Toast("\u77ed\u4fe1\u6062\u590d\u6210\u529f");
				} catch (FileNotFoundException e) {
					Utils.Toast("\u60a8\u8fd8\u5c1a\u672a\u5907\u4efd\u8fc7\u77ed\u4fe1");
				}
				break;
			case R.id.top_left:
				finish();
				break;
			}
		}
	};
	/**
	 * Each checkbox writes its state to preferences under its own key plus the BSSID, the keys
	 * that initData reads back.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.sms_ck:
				Utils.shareEdit("sms_ck_" + admin.getBSSID(),
						new StringBuilder(String.valueOf(isChecked)).toString());
				break;
			case R.id.custom_ck:
				Utils.shareEdit("custom_ck_" + admin.getBSSID(),
						new StringBuilder(String.valueOf(isChecked)).toString());
				// The custom folder area is shown only while custom backup is checked.
				backup_rl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
			case R.id.automatic_ck:
				Utils.shareEdit(
						"automatic_ck_" + admin.getBSSID(),
						new StringBuilder(String.valueOf(isChecked))
								.toString());

				break;
			}
		}
	};
	private WifiAdmin admin;
	/**
	 * Folder entries for the current network: rows from the database plus entries added in this
	 * session; the list adapter shows it and onDestroy saves it.
	 */
	private List<BackUp> backUps;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping a folder entry only toasts its position.
			Utils.Toast(position + "");
		}
	};

	private SmsUtils smsUtils;
	private ContactsContractUtils contactsContractUtils;
	/**
	 * Messages collected by the last SMS backup; it is serialized both to the file and to the log.
	 */
	private List<SmsInfo> smsInfos;
	private List<ContactsContract> contactsContracts;
	private Gson gson;
	private DbUtils dbUtils;
	private DialogUtils dialogUtils;
	private Cgi cgi;

	/**
	 * List inside the add-backup dialog, showing the five choices built by initBackup.
	 */
	private ListView backup_file_list;
	private BackUpFileAdapter backUpFileAdapter;
	private BackupAdapter backupAdapter;

	/**
	 * Builds the dialog's five choices: four public storage folders, each marked for backup, and a
	 * final entry with a null path that opens the file picker instead.
	 */
	@SuppressLint("NewApi")
	private List<BackUp> initBackup() {
		List<BackUp> backUps = new ArrayList<BackUp>();
		BackUp backUp = new BackUp();
		backUp.setBackUpName(Utils.getStr(R.string.album));
		backUp.setType_img(R.drawable.pic_img);
		backUp.setIsBackup(1);
		// The phone's public folders, compared by string equality against entries that are already
		// listed.
		backUp.setBackUpPath(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DCIM).getPath());
		backUps.add(backUp);

		BackUp backUp2 = new BackUp();
		backUp2.setBackUpName(Utils.getStr(R.string.film));
		backUp2.setType_img(R.drawable.vedio_pic);
		backUp2.setIsBackup(1);
		backUp2.setBackUpPath(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_MOVIES).getPath());
		backUps.add(backUp2);

		BackUp backUp3 = new BackUp();
		backUp3.setBackUpName(Utils.getStr(R.string.music));
		backUp3.setType_img(R.drawable.music_pic);
		backUp3.setIsBackup(1);
		backUp3.setBackUpPath(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_MUSIC).getPath());
		backUps.add(backUp3);

		BackUp backUp4 = new BackUp();
		backUp4.setBackUpName(Utils.getStr(R.string.picture));
		backUp4.setType_img(R.drawable.pic_img);
		backUp4.setIsBackup(1);
		backUp4.setBackUpPath(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES).getPath());
		backUps.add(backUp4);

		BackUp backUp5 = new BackUp();
		backUp5.setBackUpName(Utils.getStr(R.string.miscellaneous));
		backUp5.setType_img(R.drawable.file_pic);
		backUp5.setIsBackup(1);
		backUp5.setBackUpPath(null);
		backUps.add(backUp5);
		return backUps;
	}

	/** 获取在smb中存储的路径 */
	private String getSmbPath(String filePath) {
		LogUtils.i("----filepath=" + filePath);
		String relativePath = filePath.replaceFirst("^/mnt", "");
		String smbPath = "smb://" + admin.getDeviceIP() + relativePath;
		LogUtils.i("----smbpath=" + smbPath);
		return smbPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker started with request code 100 is handled, and only when it also returns
		// result code 100 with its "checkFilePaths" list.
		if (requestCode == resultCode && resultCode == 100) {
			ArrayList<String> checkFilePaths = data
					.getStringArrayListExtra("checkFilePaths");
			List<BackUp> checkedBackUps = new ArrayList<BackUp>();
			for (String path : checkFilePaths) {
				LogUtils.i("----path=" + path);
				File file = new File(path);
				BackUp backUp = new BackUp();
				backUp.setBackUpName(file.getName());
				backUp.setBackUpPath(file.getAbsolutePath());
				backUp.setIsBackup(1);
				// A picked path that is a file gets the unknown icon; anything else, such as a
				// folder, gets the folder icon.
				backUp.setType_img(file.isFile() ? R.drawable.unknown : R.drawable.floder_img);
				backUp.setMac(admin.getBSSID());
				checkedBackUps.add(backUp);
			}
			LogUtils.i("backUps.size=" + backUps.size()
					+ "-----checkedBackUps.size=" + checkedBackUps.size());
			// Picked entries get the current BSSID and are added with no path check, then the list
			// is refreshed; they reach the database in onDestroy.
			backUps.addAll(checkedBackUps);
			LogUtils.i("backUps.size=" + backUps.size()
					+ "-----checkedBackUps.size=" + checkedBackUps.size());
			backupAdapter.notifyDataSetChanged();
		}

	}

	private BaseFragement.TopBase topBase;
	private List<BackUp> fileType_BackUps;

	private void createAddBackUpDialog() {
		// fileType_BackUps and the adapter's list come from two separate initBackup calls; a
		// tapped position still maps to the right entry because both are built in the same order.
		fileType_BackUps = initBackup();
		View mBaseView = View.inflate(this, R.layout.file_backuptype_dialog,
				null);
		backup_file_list = (ListView) mBaseView.findViewById(
				R.id.backup_file_list);
		backUpFileAdapter = new BackUpFileAdapter(this, initBackup());
		backup_file_list.setAdapter(backUpFileAdapter);
		backup_file_list.setOnItemClickListener(file_ItemClickListener);
		dialogUtils.showMyDialog(mBaseView);
	}

	/**
	 * A choice with a path is added unless an entry with an equal path string is already listed;
	 * the null-path choice opens BackUpFileActivity, whose result comes back to onActivityResult.
	 */
	AdapterView.OnItemClickListener file_ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			BackUp checkBackUp = fileType_BackUps.get(position);
			// For example, choosing the DCIM entry twice: the second tap finds the equal path,
			// closes the dialog and toasts instead of adding it.
			if (checkBackUp.getBackUpPath() != null) {
				for (BackUp backUp : backUps) {
					if (checkBackUp.getBackUpPath().equals(
							backUp.getBackUpPath())) {
						dialogUtils.dismiss();
						Utils.Toast("\u8be5\u6587\u4ef6\u5df2\u5728\u81ea\u5b9a\u4e49\u76ee\u5f55");
						return;
					}
				}
				// The MAC ties the new entry to this network when onDestroy saves it.
				checkBackUp.setMac(admin.getBSSID());
				backUps.add(checkBackUp);
				backupAdapter.notifyDataSetChanged();
				dialogUtils.dismiss();
			} else {
				// 文件路径
				Intent intent = new Intent(BackupRecoveryConfigActivity.this,
						BackUpFileActivity.class);
				startActivityForResult(intent, 100);
				dialogUtils.dismiss();
			}

		}
	};

	/** 记录短信总数 */
	Handler handler = new Handler() {
		// Codes: 1 logs a count from arg2; 2 carries the disk information and starts the upload; 3
		// is a finished upload; 4, -1 and -2 are failures. Each of 3, 4, -1 and -2 closes the
		// loading dialog shown by the SMS backup.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtils.i("\u77ed\u4fe1\u4e00\u5171=" + msg.arg2);
				break;
			case 2:
				// The SMS backup goes to the Syvatec folder of the device's first disk, as
				// ManualBackupFragment's backup does. The share is reached on a worker thread, as
				// Android refuses network calls on the main one; a failure comes back as what 4.
				final WifiShd.Additional info = (WifiShd.Additional) msg.obj;
				new Thread() {
					@Override
					public void run() {
						try {
							// The USB mount is used when usb_insert is "1", otherwise the TF card
							// mount.
							String mount = "1".equals(info.getUsb_insert()) ? info.getUsb_mount() : info.getTf_mount();
							// Takes the text before the first "#" and then before the first ","; a
							// mount of "a,b#c" gives "/mnt/a/Syvatec".
							String basePath = "/mnt/" + mount.split("#")[0].split(",")[0] + "/Syvatec";
							SmbFile smbFile = new SmbFile(getSmbPath(basePath));
							if (!smbFile.exists()) {
								smbFile.mkdirs();
							}
							// Uploads the local SMS file into that folder; the outcome arrives
							// through common's callbacks rather than from this call.
							SmbTransferManager.getInstance().backUp(getFilesDir() + "/sms_backup.txt",
									getSmbPath(basePath), common);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}
				}.start();
				break;
			case 3:
				// Posted by common.onSuccess once the upload finishes.
				dialogUtils.dismiss();
				Utils.Toast("\u77ed\u4fe1\u5907\u4efd\u6210\u529f");
				break;
			// 4: the upload or the share failed; -1, -2: the device did not answer the disk request
			case 4:
			case -1:
			case -2:
				dialogUtils.dismiss();
				Utils.Toast("\u77ed\u4fe1\u5907\u4efd\u5931\u8d25");
				break;
			}
		};
	};

	/** 监控SmbTransfer 的回调接口 */
	BackupAndRecoveryCommon common = new BackupAndRecoveryCommon() {

		// Progress is ignored; only the end of the transfer matters to this screen.
		@Override
		public void onTransfer(long id, long allLength, long transfed) {

		}

		// These callbacks go through handler so that the dialog and toast are handled on the main
		// thread.
		@Override
		public void onSuccess(long id) {
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onFiald(long id, Exception e) {
			handler.sendEmptyMessage(4);
		}
	};

	/**
	 * Saves the folder list when the screen closes: entries with a database id above 0 are updated
	 * in four columns, and the rest are inserted as new rows.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// If the initial query threw, backUps is still null when this loop runs.
			for (BackUp backUp : backUps) {
				LogUtils.i("mac=" + backUp.getMac());
				if (backUp.get_id() > 0) {
					dbUtils.update(backUp, DBHelper.BackUp.BackUpName, DBHelper.BackUp.BackUpPath,
							DBHelper.BackUp.IsBackUp, DBHelper.BackUp.Mac);
				} else {
					// Entries added this session have no id yet, so save inserts them; after that
					// they load in initData next time for the same BSSID.
					dbUtils.save(backUp);
					new File(backUp.getBackUpPath());
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
