/*
 * Lets the user back up phone contacts or SMS to a disk mounted on the device reached by IP, or
 * restore them from it, over SMB. A click on one of four rows sets status and shows a confirm
 * dialog. Confirming asks cgi for the disk list, which returns as message 3. With one disk the
 * fragment proceeds directly; with several it shows a chooser first. A backup writes the data as
 * JSON, encrypts it and uploads it. A recovery checks for the file on the share, then downloads,
 * decrypts and imports it. Transfer callbacks come back as messages 1 and 2 keyed by transfer id,
 * and statusMap maps each id back to the operation that started it.
 */
package com.tornerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tornerio.adapter.ChooseDeviceAdapter;
import com.tornerio.cgi.Cgi;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.FragementInterface;
import com.tornerio.samba.transfer.BackupAndRecoveryCommon;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.utils.AnalyzeJsonInfo;
import com.tornerio.utils.Constants;
import com.tornerio.utils.ContactsContractUtils;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileEncryptAndDecrypt;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.SmsUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.vo.ContactsContract;
import com.tornerio.vo.DiskInfo;
import com.tornerio.vo.SmsInfo;
import com.tornerio.vo.WifiShd;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.SmbFile;

public class ManualBackupFragment extends BaseFragement implements FragementInterface {
	private View mBaseView;
	private LinearLayout contacts_backup_ll;
	private LinearLayout contacts_recovery_ll;
	private LinearLayout sms_backup_ll;
	private LinearLayout sms_recovery_ll;
	private WifiAdmin admin;
	private SmsUtils smsUtils;
	private ContactsContractUtils contactsContractUtils;
	// 1: contact recovery, 2: sms recovery, 3: contact backup, 4: sms backup
	private int status;
	private DialogUtils dialogUtils;
	private Cgi cgi;
	private List<DiskInfo> diskInfos;
	private ImageView sms_rec_img;
	private ImageView contact_rec_ing;
	private Animation animation;
	private List<ContactsContract> contactsContracts;
	private List<SmsInfo> smsInfos;
	/**
	 * Mount path of the chosen disk, such as "/mnt/sda1" from getDiskInfos; every backup and
	 * recovery path is this plus "/Syvatec", turned into an SMB URL by getSmbPath.
	 */
	private String choosePath;
	private Gson gson;
	private int excuted_id;
	/**
	 * Transfer id returned by SmbTransferManager mapped to the status at the time the transfer
	 * started. The callbacks in common carry only the id, so this map is how handleMessage knows
	 * whether a finished transfer was a backup, a contact recovery or an SMS recovery.
	 */
	private Map<Long, Integer> statusMap = new HashMap<Long, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = View.inflate(getActivity(),
				R.layout.manual_backup_fragment, null);
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// found here.
		initView(mBaseView);
		initData();
		initEvent();
		return mBaseView;
	}

	@Override
	public void initView(View view) {
		contacts_backup_ll = (LinearLayout) view
				.findViewById(R.id.contacts_backup_ll);
		contacts_recovery_ll = (LinearLayout) view
				.findViewById(R.id.contacts_recovery_ll);
		sms_backup_ll = (LinearLayout) view.findViewById(R.id.sms_backup_ll);
		sms_recovery_ll = (LinearLayout) view
				.findViewById(R.id.sms_recovery_ll);
		sms_rec_img = (ImageView) view.findViewById(R.id.sms_rec_img);
		contact_rec_ing = (ImageView) view.findViewById(R.id.contact_rec_ing);
	}

	@Override
	public void initData() {
		admin = new WifiAdmin(getActivity());
		smsUtils = new SmsUtils(getActivity());
		contactsContractUtils = new ContactsContractUtils(getActivity());
		gson = new Gson();
		dialogUtils = DialogUtils.instance(getActivity());
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.center_rotate);
		// cgi posts its replies to this handler; case 3 expects a WifiShd.Additional, which is
		// what the get_params(3, "wifi_shd", "additional") calls below request.
		cgi = new Cgi(handler);
	}

	@Override
	public void initEvent() {
		contacts_backup_ll.setOnClickListener(clickListener);
		contacts_recovery_ll.setOnClickListener(clickListener);
		sms_backup_ll.setOnClickListener(clickListener);
		sms_recovery_ll.setOnClickListener(clickListener);
	}

	/**
	 * Created when the fragment object is built, so it handles messages on that thread. Case 1 is
	 * a finished transfer, case 2 a failed transfer, and case 3 the disk list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj is the long id boxed by obtainMessage in common, so it is parsed back
				// from its string form. Ids missing from statusMap are logged and ignored.
				long id = Long.parseLong(msg.obj.toString());
				LogUtils.i("===id="+id+"======exists="+statusMap.containsKey(id));
				if(statusMap.containsKey(id)){
					transferSuccess(statusMap.get(id));
				}
				break;
			case 2:
				long id2 = Long.parseLong(msg.obj.toString());
				if(statusMap.containsKey(id2)){
					transferError(statusMap.get(Long.parseLong(msg.obj.toString())));
				}
				break;
			case 3:
				WifiShd.Additional addinfo = (WifiShd.Additional) msg.obj;
				diskInfos = getDiskInfos(addinfo);

				// No mounted disk: both spinners stop and the toast depends on whether the user
				// chose a backup (3, 4) or a recovery.
				if (diskInfos.size() <= 0) {
					sms_rec_img.clearAnimation();
					contact_rec_ing.clearAnimation();
					dialogUtils.dismiss();
					if (status == 4
							|| status == 3) {
						Utils.Toast(Utils.getStr(R.string.not_backup));
					} else {
						Utils.Toast(Utils.getStr(R.string.not_receiver));
					}
				} else if (diskInfos.size() == 1) {
					choosePath = diskInfos.get(0).getPath();
					if (status == 1
							|| status == 2) {
						recevory();
					} else {
						backUp();
					}
				} else if (diskInfos.size() > 1) {
					dialogUtils.dismiss();
					createChooseDeviceDialog(diskInfos);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * For backups, a finished upload ends the whole operation. For recoveries, a finished download
	 * only fetches the file, so it is then decrypted and imported on this thread.
	 */
	private void transferSuccess(int status){
		if (status == 3
				|| status == 4) {
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.backup_success));
		} else if (status == 1) {
			recoveryContact();
		} else if (status == 2) {
			recoverySms();
		}
	}
	
	/**
	 * Each recovery stops only its own spinner, the one started when its row was clicked.
	 */
	private void transferError(int status){
		if (status == 3
				|| status == 4) {
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.backup_faild));
		} else if (status == 1) {
			contact_rec_ing.clearAnimation();
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.recovery_faild));
		} else if (status == 2) {
			sms_rec_img.clearAnimation();
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.recovery_faild));
		}
	}
	
	/**
	 * The share is reached on a worker thread, as Android refuses network calls on the main one.
	 * What follows, and any failure, runs back on the handler's thread.
	 */
	private void backUp(){
		new Thread() {
			@Override
			public void run() {
				try {
					// Creates the Syvatec folder on the share before uploading into it.
					SmbFile file = new SmbFile(getSmbPath(choosePath + "/Syvatec"));
					// mkdirs runs only when the folder is missing, so an existing backup folder is
					// reused and its files are overwritten by the upload.
					if (!file.exists()) {
						file.mkdirs();
					}
					// The rest runs on the handler's thread, where backContact and backupSms can
					// touch the dialog and toasts directly.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (status == 3) {
								backContact(choosePath + "/Syvatec");
							} else if (status == 4) {
								backupSms(choosePath + "/Syvatec");
							}
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialogUtils.dismiss();
							Utils.Toast(Utils.getStr(R.string.backup_faild));
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * The existence check of the per-device backup file needs the network, so it runs here. Only
	 * its boolean result is carried, as a final local, into the runnable posted to the handler.
	 */
	private void recevory(){
		new Thread() {
			@Override
			public void run() {
				try {
					if (status == 1) {
						SmbFile file = new SmbFile(getSmbPath(Constants
								.getDeviceContactPath(getActivity(), choosePath
										+ "/Syvatec")));
						final boolean exists = file.exists();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// No backup on the share for this device: the operation ends with
								// the backup_yet toast and no transfer is started.
								if (!exists) {
									dialogUtils.dismiss();
									contact_rec_ing.clearAnimation();
									Utils.Toast(Utils.getStr(R.string.backup_yet));
								} else {
									long id = SmbTransferManager.getInstance().recovery(getSmbPath(Constants.getDeviceContactPath(getActivity(), choosePath+"/Syvatec")), Constants.SAVE_PATH, common);
									// The id is registered only after recovery returns it;
									// handleMessage looks it up when the download reports back.
									statusMap.put(id, status);
								}
							}
						});
					} else if (status == 2) {
						SmbFile file = new SmbFile(getSmbPath(Constants
								.getDeviceSMSPath(getActivity(), choosePath + "/Syvatec")));
						final boolean exists = file.exists();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!exists) {
									dialogUtils.dismiss();
									sms_rec_img.clearAnimation();
									Utils.Toast(Utils.getStr(R.string.backup_yet));
								} else {
									long id = SmbTransferManager.getInstance().recovery(getSmbPath(Constants.getDeviceSMSPath(getActivity(), choosePath+"/Syvatec")), Constants.SAVE_PATH, common);
									statusMap.put(id, status);
								}
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialogUtils.dismiss();
							Utils.Toast(Utils.getStr(R.string.recovery_faild));
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Buttons of the recovery confirm dialog. Cancel must also stop the spinners, because they
	 * were started at the row click, before confirmation.
	 */
	View.OnClickListener recoveryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancle:
				sms_rec_img.clearAnimation();
				contact_rec_ing.clearAnimation();
				dialogUtils.dismiss();
				break;
			case R.id.ok:
				dialogUtils.dismiss();
				// Starts the disk query; the reply arrives as handler case 3, which reads status
				// to choose recevory.
				cgi.get_params(3, "wifi_shd",
						"additional");
				dialogUtils.showLoading(Utils.getStr(R.string.recoverying));
				break;
			}
		}
	};

	/**
	 * position indexes diskInfos, the same list handed to ChooseDeviceAdapter, so the clicked row
	 * and the chosen disk match.
	 */
	AdapterView.OnItemClickListener chooseDeviceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialogUtils.dismiss();
			choosePath = diskInfos.get(position).getPath();
			if (status == 1
					|| status == 2) {
				recevory();
			} else {
				backUp();
			}
		}
	};

	private String getSmbPath(String filePath) {
		LogUtils.i("----filepath=" + filePath);
		String s1 = filePath.replaceFirst("^/mnt", "");
		String smbPath = "smb://" + admin.getDeviceIP() + s1;
		LogUtils.i("----smbpath=" + smbPath);
		return smbPath;
	}

	private void createChooseDeviceDialog(List<DiskInfo> diskInfos) {
		View mBaseView = View.inflate(getActivity(),
				R.layout.choose_update_device, null);
		ListView diskListView = (ListView) mBaseView.findViewById(R.id.device_list);
		diskListView.setAdapter(new ChooseDeviceAdapter(diskInfos,
				getActivity()));
		diskListView.setOnItemClickListener(chooseDeviceClick);
		dialogUtils.showMyDialog(mBaseView, true);
	}

	/**
	 * Shared by the four rows and by the backup dialog's buttons. status is set after the dialog
	 * opens, which works because it is first read only after OK leads to case 3.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contacts_backup_ll:
				createBackupDialog();
				status = 3;
				break;
			case R.id.contacts_recovery_ll:
				createRecoveryDialog();
				status = 1;
				contact_rec_ing.startAnimation(animation);
				break;
			case R.id.sms_backup_ll:
				createBackupDialog();
				status = 4;
				break;
			case R.id.sms_recovery_ll:
				createRecoveryDialog();
				status = 2;
				sms_rec_img.startAnimation(animation);
				break;
			case R.id.cancle:
				dialogUtils.dismiss();
				break;
			// Same disk query as recovery; only the loading text differs, and status (3 or 4)
			// later picks backUp.
			case R.id.ok:
				dialogUtils.dismiss();
				cgi.get_params(3, "wifi_shd",
						"additional");
				dialogUtils.showLoading(Utils.getStr(R.string.backing_up));
				break;
			}

		}
	};

	/**
	 * Wires the dialog buttons to clickListener, so they reach its cancle and ok cases.
	 */
	private void createBackupDialog() {
		dialogUtils.setTitle("提示")
				.setMessage("备份会覆盖在存储设备上的备份信息，是否备份？")
				.setOk_onClickListener(clickListener)
				.setCancle_onClickListener(clickListener).setOk_str("确定")
				.setCancle_str("取消").show();
	}

	/**
	 * Uses recoveryClickListener instead, so that cancel also clears the spinners.
	 */
	private void createRecoveryDialog() {
		dialogUtils.setTitle("提示").setMessage("恢复会覆盖手机上之前的通讯录或短信的信息，是否恢复？")
				.setOk_onClickListener(recoveryClickListener)
				.setCancle_onClickListener(recoveryClickListener)
				.setOk_str("确定").setCancle_str("取消").show();
	}

	/**
	 * 获取所有挂载的TF卡和Usb信息
	 */
	private List<DiskInfo> getDiskInfos(WifiShd.Additional info) {
		List<DiskInfo> diskInfos = new ArrayList<DiskInfo>();
		if (info == null) {
			return diskInfos;
		}
		diskInfos = new ArrayList<DiskInfo>();
		// usb_mount holds entries separated by "#", each split by "," into name, free size, total
		// size and a fourth field passed through to DiskInfo. For "sda1,200,1000,x": total 1000,
		// used 1000-200=800, percentage 100*800/1000=80, path "/mnt/sda1".
		if ("1".equals(info.getUsb_insert())) {
			// usb已经插入。
			String usb = info.getUsb_mount();
			String[] allusb = usb.split("#");
			// Each row allocated here is replaced by the split result, so the real row length is
			// the number of comma fields.
			String[][] allinfo = new String[allusb.length][3];
			for (int i = 0; i < allusb.length; i++) {
				allinfo[i] = allusb[i].split(",");
			}
			for (String[] usbinfo : allinfo) {
				long total = Long.parseLong(usbinfo[2]);
				long used = total - Long.parseLong(usbinfo[1]);
				diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0],
						usbinfo[0], total, used, (int) (100 * used / total),
						usbinfo[3], info.getUsb_name(), DiskInfo.Usb_Type_USB));
			}
		}

		// TF entries use the same format as USB ones; both kinds go into one list, USB entries
		// first.
		if ("1".equals(info.getTf_insert())) {
			String usb = info.getTf_mount();
			String[] alltf = usb.split("#");
			String[][] allinfo = new String[alltf.length][3];
			for (int i = 0; i < alltf.length; i++) {
				allinfo[i] = alltf[i].split(",");
			}
			for (String[] usbinfo : allinfo) {
				long total = Long.parseLong(usbinfo[2]);
				long used = total - Long.parseLong(usbinfo[1]);
				diskInfos.add(new DiskInfo("/mnt/" + usbinfo[0],
						usbinfo[0], total, used, (int) (100 * used / total),
						usbinfo[3], info.getTf_name(), DiskInfo.Usb_Type_TF));
			}
		}
		return diskInfos;
	}

	/**
	 * Runs on the handler's thread after backUp has made sure the remote folder exists.
	 */
	private void backContact(String basePath) {
		try {
			LogUtils.i("------------开始备份通讯录文件");
			contactsContracts = contactsContractUtils.getContacts();
			File f2 = new File(Constants.getContactPath(getActivity()));
			// An old local copy is deleted before writing; otherwise the parent directories are
			// created so that FileOutputStream can open the path.
			if (f2.exists()) {
				f2.delete();
			} else {
				f2.getParentFile().mkdirs();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(new File(
					Constants.getContactPath(getActivity())));
			FileUtils.instance().saveJsonFile(gson.toJson(contactsContracts),
					fileOutputStream);
			// Encryption targets the same path that is uploaded next, so the upload takes whatever
			// file encrypt leaves at that path.
			FileEncryptAndDecrypt.encrypt(
					Constants.getContactPath(getActivity()),
					FileEncryptAndDecrypt.getKey());
			// The upload runs asynchronously; its outcome comes back through common and handler
			// case 1 or 2, using the id stored in statusMap.
			long id = SmbTransferManager.getInstance().backUp(Constants.getContactPath(getActivity()),getSmbPath(basePath), common);
			statusMap.put(id, status);
		} catch (Exception e) {
			e.printStackTrace();
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.backup_faild));
		}
	}

	/**
	 * Callbacks may run on any thread; each one only sends a handler message, so all UI work
	 * happens in handleMessage. Progress reports are ignored.
	 */
	BackupAndRecoveryCommon common = new BackupAndRecoveryCommon() {
		
		@Override
		public void onTransfer(long id, long allLength, long transfed) {
			
		}
		
		@Override
		public void onSuccess(long id) {
			handler.sendMessage(handler.obtainMessage(1, id));
		}
		
		@Override
		public void onFiald(long id, Exception e) {
			handler.sendMessage(handler.obtainMessage(2, id));
		}
	};

	/**
	 * Same steps as backContact, applied to SMS and the SMS file path.
	 */
	private void backupSms(String basePath) {
		try {
			LogUtils.i("------------开始备份短信文件");
			smsInfos = smsUtils.getSmsInfo();
			File f = new File(Constants.getSMSPath(getActivity()));
			if (f.exists()) {
				f.delete();
			} else {
				f.getParentFile().mkdirs();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(new File(
					Constants.getSMSPath(getActivity())));
			FileUtils.instance().saveJsonFile(gson.toJson(smsInfos),
					fileOutputStream);
			FileEncryptAndDecrypt.encrypt(Constants.getSMSPath(getActivity()),
					FileEncryptAndDecrypt.getKey());
			long id = SmbTransferManager.getInstance().backUp(Constants.getSMSPath(getActivity()),getSmbPath(basePath), common);
			statusMap.put(id, status);
			LogUtils.i("sms size=" + smsInfos.size());
		} catch (Exception e) {
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.backup_faild));
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the download succeeded. It decrypts into a separate file and parses that file as
	 * JSON.
	 */
	private void recoveryContact() {
		try {
			FileEncryptAndDecrypt.decrypt(
					Constants.getContactPath(getActivity()),
					Constants.getContactsDecyptPath(getActivity()),
					FileEncryptAndDecrypt.getKey().length());
			FileInputStream inputStream = new FileInputStream(new File(
					Constants.getContactsDecyptPath(getActivity())));
			String json = FileUtils.instance().input2Str(inputStream);
			contactsContracts = AnalyzeJsonInfo.instance().analyzeCon(json);
			// A null from analyzeCon stops the import; excuteEnd then deletes both local files.
			if (contactsContracts != null) {
				contactsContractUtils.recoverContacts(contactsContracts);
				// Both the encrypted and the decrypted copy are removed once the contacts are
				// written.
				new File(Constants.getContactPath(getActivity())).delete();
				new File(Constants.getContactsDecyptPath(getActivity()))
						.delete();
				contact_rec_ing.clearAnimation();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.recovery_success));
			} else {
				excuteEnd(status);
				contact_rec_ing.clearAnimation();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.recovery_faild));
			}

		} catch (Exception e) {
			contact_rec_ing.clearAnimation();
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.recovery_faild));
			e.printStackTrace();
		}
	}

	private void recoverySms() {
		try {
			FileEncryptAndDecrypt.decrypt(Constants.getSMSPath(getActivity()),
					Constants.getSMSDecyptPath(getActivity()),
					FileEncryptAndDecrypt.getKey().length());
			FileInputStream fileInputStream = new FileInputStream(new File(
					Constants.getSMSDecyptPath(getActivity())));
			String json = FileUtils.instance().input2Str(fileInputStream);
			smsInfos = AnalyzeJsonInfo.instance().analyzeSms(json);
			if (smsInfos != null) {
				// Called with null arguments before inserting the backed-up list, which matches
				// the dialog's warning that recovery overwrites what is on the phone.
				smsUtils.deleteSmsInfo(null, null);
				smsUtils.insertSmsInfo(smsInfos);
				new File(Constants.getSMSPath(getActivity())).delete();
				new File(Constants.getSMSDecyptPath(getActivity())).delete();
				sms_rec_img.clearAnimation();
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.recovery_success));
			} else {
				// excuteEnd also stops sms_rec_img, so this branch needs no separate
				// clearAnimation.
				excuteEnd(status);
				dialogUtils.dismiss();
				Utils.Toast(Utils.getStr(R.string.recovery_faild));
			}

		} catch (Exception e) {
			sms_rec_img.clearAnimation();
			dialogUtils.dismiss();
			Utils.Toast(Utils.getStr(R.string.recovery_faild));
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the downloaded and decrypted files for a recovery status (1 or 2) and stops its
	 * spinner; backup statuses 3 and 4 fall through with no effect.
	 */
	private void excuteEnd(int status) {
		if (status == 1) {
			new File(Constants.getContactPath(getActivity())).delete();
			new File(Constants.getContactsDecyptPath(getActivity())).delete();
			contact_rec_ing.clearAnimation();
		} else if (status == 2) {
			new File(Constants.getSMSPath(getActivity())).delete();
			new File(Constants.getSMSDecyptPath(getActivity())).delete();
			sms_rec_img.clearAnimation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
