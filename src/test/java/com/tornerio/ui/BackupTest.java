/*
 * Runs the backup screens reached from the home screen's settings tab, with two contacts and two
 * messages on the phone and the device's disk as a folder on the test machine. Manual backups and
 * restores are confirmed in dialogs and awaited through their toasts; backup files on the disk
 * start with a 16-byte key that decrypt strips. The automatic tests set per-device preferences and
 * database rows, then bind the backup service as the home screen does and wait until its uploads
 * appear on the disk. Every wait also answers the disk chooser with sda1.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.tornerio.Run;
import com.tornerio.adapter.MyPageAdapter;
import com.tornerio.host.Host;
import com.tornerio.host.PhoneData;
import com.tornerio.service.BackUpService;
import com.tornerio.utils.Utils;
import com.tornerio.vo.BackUp;
import com.tornerio.vo.BackUpFileInfo;
import com.tornerio.vo.DiskInfo;

/** Backup and restore of contacts, SMS and chosen folders, from the settings tab, against the device's disk over Samba. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * Exactly what a backup of the contacts made in setUp must contain, compared as a string, so
	 * both the order of entries and the order of keys count.
	 */
	private static final String CONTACTS_JSON = "[{\"contactName\":\"Ann\",\"contactNum\":\"5550101\"},"
			+ "{\"contactName\":\"Bob\",\"contactNum\":\"5550102\"}]";
	/**
	 * The two messages from setUp, with the message type, time and read flag written as strings.
	 */
	private static final String SMS_JSON = "[{\"type\":\"1\",\"address\":\"5550101\",\"body\":\"got it\",\"date\":\"1000\",\"read\":\"1\"},"
			+ "{\"type\":\"2\",\"address\":\"5550102\",\"body\":\"on my way\",\"date\":\"2000\",\"read\":\"1\"}]";
	private Application app;
	private File contactFile, smsFile;

	@Before
	public void setUp() throws Exception {
		app = Run.services();
		Run.joinDevice();
		// The same two contacts and two messages as the expected JSON above; changing one means
		// changing the other.
		PhoneData.install(app);
		PhoneData.addContact(app, "Ann", "5550101");
		PhoneData.addContact(app, "Bob", "5550102");
		PhoneData.addSms(app, 1, "5550101", "got it", 1000);
		PhoneData.addSms(app, 2, "5550102", "on my way", 2000);
		// Backup files are named after the phone's device id; both are deleted so each test starts
		// with no backup, and a delete of a missing file is ignored.
		contactFile = Run.device("/mnt/sda1/Syvatec/" + PhoneData.DEVICE_ID + "_contact.txt");
		smsFile = Run.device("/mnt/sda1/Syvatec/" + PhoneData.DEVICE_ID + "_sms.txt");
		contactFile.delete();
		smsFile.delete();
	}

	@Test
	public void contactsBackedUpToTheDiskAndRestored() throws Exception {
		// Page 1 of the pager holds the manual backup and restore buttons.
		View manual = page(openBackupScreen(), 1);
		manual.findViewById(R.id.contacts_backup_ll).performClick();
		// Each backup or restore first asks in a dialog; clicking its ok button starts the work.
		click(R.id.ok);
		// Waits for the success toast, answering the disk chooser if one appears.
		toast(R.string.backup_success);
		// The disk copy is encrypted, so it is decrypted before comparing with the plain JSON.
		assertEquals(CONTACTS_JSON, decrypt(contactFile));
		// The latest dialog is the loading dialog shown during the work; it must be closed when
		// the toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The phone's contacts are wiped, so the restore has to re-create both from the disk.
		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		manual.findViewById(R.id.contacts_recovery_ll).performClick();
		click(R.id.ok);
		toast(R.string.recovery_success);
		// PhoneData.contacts lists the phone's contacts as name and number joined by a space.
		assertEquals(Arrays.asList("Ann 5550101", "Bob 5550102"), PhoneData.contacts(app));
		assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void smsBackedUpToTheDiskAndRestoredInTheirFolders() throws Exception {
		View manual = page(openBackupScreen(), 1);
		manual.findViewById(R.id.sms_backup_ll).performClick();
		click(R.id.ok);
		toast(R.string.backup_success);
		assertEquals(SMS_JSON, decrypt(smsFile));

		// All messages are wiped and one new message is added after the backup; the expected list
		// below leaves it out, so a restore replaces the phone's messages rather than adding to
		// them.
		app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);
		PhoneData.addSms(app, 1, "5550103", "after the backup", 3000);
		manual.findViewById(R.id.sms_recovery_ll).performClick();
		click(R.id.ok);
		toast(R.string.recovery_success);
		// the phone's messages are replaced by the backup's; a received one stays received
		assertEquals(Arrays.asList("1 5550101 got it 1000", "2 5550102 on my way 2000"), PhoneData.sms(app));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void restoreWithoutOrFromABrokenBackupFailsAndClosesTheDialog() throws Exception {
		View manual = page(openBackupScreen(), 1);
		// No contacts backup exists, since setUp deleted it, so the app answers with backup_yet
		// rather than an error.
		manual.findViewById(R.id.contacts_recovery_ll).performClick();
		click(R.id.ok);
		toast(R.string.backup_yet);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		smsFile.getParentFile().mkdirs();
		// Sixteen bytes in the key's place, then text, so decrypting gives bytes that are not the
		// JSON list and the restore has to fail.
		Files.write(smsFile.toPath(), "0123456789abcdefthis is not a backup".getBytes("UTF-8"));
		manual.findViewById(R.id.sms_recovery_ll).performClick();
		click(R.id.ok);
		toast(R.string.recovery_faild);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed restore leaves the phone's two messages as they were.
		assertEquals(2, PhoneData.sms(app).size());
		// The restore icon's animation is cleared after the failure.
		assertTrue(manual.findViewById(R.id.sms_rec_img).getAnimation() == null);
	}

	@Test
	public void backupScreenButtonsBackUpToAppFilesAndDiskAndRestore() throws Exception {
		BackupRecoveryConfigActivity screen = openBackupScreen();
		// the screen's own buttons, beside the pages
		View own = (View) screen.findViewById(R.id.tel_sms_ll).getParent();
		// This button writes its own file name and plain JSON, so the disk copy is read as it is,
		// not decrypted.
		File device = Run.device("/mnt/sda1/Syvatec/sms_backup.txt");
		device.delete();
		own.findViewById(R.id.sms_backup_ll).performClick();
		// These buttons toast fixed text rather than a string resource, so the escaped literal
		// must match the app's text exactly.
		toast("\u77ed\u4fe1\u5907\u4efd\u6210\u529f");
		assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
		// The same plain JSON is kept both in the app's files and on the disk.
		assertEquals(SMS_JSON, read(new File(app.getFilesDir(), "sms_backup.txt")));
		assertEquals(SMS_JSON, read(device));
		own.findViewById(R.id.contacts_backup_ll).performClick();
		toast("\u901a\u8baf\u5f55\u5907\u4efd\u6210\u529f");
		// The contacts list lands in the app's files under its own name.
		assertEquals(CONTACTS_JSON, read(new File(app.getFilesDir(), "contacts_contracts.txt")));

		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);
		// Restores both lists from the app's files; the assertions follow at once, so the restore
		// has to finish before the click returns.
		own.findViewById(R.id.tel_sms_ll).performClick();
		assertEquals(Arrays.asList("Ann 5550101", "Bob 5550102"), PhoneData.contacts(app));
		assertEquals(Arrays.asList("1 5550101 got it 1000", "2 5550102 on my way 2000"), PhoneData.sms(app));
	}

	@Test
	public void autoBackupSettingsAndChosenFoldersAreKeptForTheDevice() throws Exception {
		// A folder with one file on the phone's storage, so the folder picker lists it and the
		// automatic backup has something to record.
		File folder = new File(Environment.getExternalStorageDirectory(), "BackupTestDocs");
		folder.mkdirs();
		Files.write(new File(folder, "a.txt").toPath(), "a".getBytes());
		ActivityController<BackupRecoveryConfigActivity> screen = buildBackupScreen();
		screen.get().findViewById(R.id.auto_rb).performClick();
		// The automatic option turns the pager to page 0.
		assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.viewPager)).getCurrentItem());
		View auto = page(screen.get(), 0);
		String bssid = Host.DEVICE_BSSID;
		auto.findViewById(R.id.auto_set).performClick();
		// Settings are preferences keyed by the joined device's BSSID and stored as the string
		// true; the other key stays empty until its box is ticked.
		assertEquals("true", Utils.shareGet("automatic_ck_" + bssid, ""));
		assertEquals("", Utils.shareGet("custom_ck_" + bssid, ""));
		assertEquals(View.VISIBLE, auto.findViewById(R.id.auto_ll).getVisibility());
		auto.findViewById(R.id.phone_number_set).performClick();
		auto.findViewById(R.id.sms_set).performClick();
		// Ticking the two boxes sets custom_ck_ and sms_ck_ for this device.
		assertEquals("true", Utils.shareGet("custom_ck_" + bssid, ""));
		assertEquals("true", Utils.shareGet("sms_ck_" + bssid, ""));

		// a preset (the album) and a folder picked on the phone
		auto.findViewById(R.id.auto_add_ll).performClick();
		// Item 0 of the add dialog's list is the album preset and is added straight away.
		itemClick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backup_file_list), 0);
		auto.findViewById(R.id.auto_add_ll).performClick();
		// Item 4 opens the folder picker on the phone for a result, which the next lines expect.
		itemClick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backup_file_list), 4);
		ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(BackUpFileActivity.class.getName(), pick.intent.getComponent().getClassName());
		BackUpFileActivity files = Run.start(BackUpFileActivity.class, pick.intent);
		ListView list = (ListView) files.findViewById(R.id.show_file_list);
		// The picker's order depends on the phone's storage, so the row is found by name; if the
		// folder is missing, getItem throws once row passes the end.
		int row = 0;
		while (!((File) list.getAdapter().getItem(row)).getName().equals("BackupTestDocs")) {
			row++;
		}
		// The row's view is built fresh from the adapter, and its check box is clicked on that
		// view.
		list.getAdapter().getView(row, null, list).findViewById(R.id.file_check).performClick();
		files.findViewById(R.id.update_btn).performClick();
		assertTrue(files.isFinishing());
		// The picker's result is delivered to the backup screen by hand, since the two activities
		// were built separately.
		shadowOf(screen.get()).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// The screen is destroyed so the one built next has to load everything from preferences
		// and the database.
		screen.pause().stop().destroy();

		screen = buildBackupScreen();
		auto = page(screen.get(), 0);
		for (int id : new int[] { R.id.auto_set, R.id.phone_number_set, R.id.sms_set }) {
			assertTrue(((CheckBox) auto.findViewById(id)).isChecked());
		}
		// The selected list shows the album preset first, then the picked folder, in the order
		// they were added.
		assertEquals(Arrays.asList(Utils.getStr(R.string.album), "BackupTestDocs"), names(auto));
		List<BackUp> rows = Utils.getDbUtils().findAll(Selector.from(BackUp.class).where("mac", "=", bssid));
		// The album preset is stored as the phone's public DCIM folder.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), rows.get(0).getBackUpPath());
		assertEquals(folder.getAbsolutePath(), rows.get(1).getBackUpPath());

		// removed from the list and from the device's rows
		ListView selected = (ListView) auto.findViewById(R.id.selected_list);
		// The first row's cancel icon asks in a dialog before removing the entry from the list and
		// the database.
		selected.getAdapter().getView(0, null, selected).findViewById(R.id.cancle_backup_img).performClick();
		click(R.id.ok);
		assertEquals(Arrays.asList("BackupTestDocs"), names(auto));
		// Only this device's remaining row is left in the database.
		assertEquals(1, Utils.getDbUtils().findAll(Selector.from(BackUp.class).where("mac", "=", bssid)).size());
		screen.pause().stop().destroy();
	}

	@Test
	public void automaticPassForTheJoinedDeviceBacksUpSmsContactsAndFolders() throws Exception {
		String bssid = Host.DEVICE_BSSID;
		// The preferences the automatic settings would write for this device, with automatic, SMS
		// and contacts backup on.
		Utils.shareEdit("automatic_ck_" + bssid, "true");
		Utils.shareEdit("sms_ck_" + bssid, "true");
		Utils.shareEdit("custom_ck_" + bssid, "true");
		File off = new File(Environment.getExternalStorageDirectory(), "BackupTestOff");
		File on = new File(Environment.getExternalStorageDirectory(), "BackupTestAuto");
		// the album preset, as the backup screens store it
		File more = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A fresh, empty backup folder on the disk, so files left by earlier tests cannot satisfy
		// the waits below.
		Run.deviceFolder("/mnt/sda1/Syvatec");
		new File(on, "sub").mkdirs();
		off.mkdirs();
		more.mkdirs();
		Files.write(new File(on, "sub/b.txt").toPath(), "b".getBytes());
		Files.write(new File(off, "c.txt").toPath(), "c".getBytes());
		Files.write(new File(more, "d.txt").toPath(), "d".getBytes());
		// a switched-off folder first, then two to back up; another device's row for a same-named folder
		Utils.getDbUtils().save(backUp(off, 0));
		Utils.getDbUtils().save(backUp(on, 1));
		Utils.getDbUtils().save(backUp(more, 1));
		// A file row of another device under a folder of the same name; the pass for this device
		// must leave it alone.
		BackUpFileInfo other = new BackUpFileInfo();
		other.setParentFileName("BackupTestAuto");
		other.setFilePath("/elsewhere/BackupTestAuto/x.txt");
		other.setMac(Host.OTHER_BSSID);
		Utils.getDbUtils().save(other);

		// The home screen on the device binds the backup service, which Robolectric records as the
		// next started service.
		ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class).setup();
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(BackUpService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		// The service is told the device by its BSSID in the mac extra.
		assertEquals(bssid, bind.getStringExtra("mac"));
		ServiceController<BackUpService> service = Robolectric.buildService(BackUpService.class, bind).create();
		// The device id is set before bind, so the backup files are named with PhoneData.DEVICE_ID
		// like the ones setUp deleted.
		PhoneData.deviceId(service.get());
		service.bind();

		// the SMS, contacts and the chosen folders' files are uploaded once the pass over the folders is done
		File b = Run.device("/mnt/sda1/Syvatec/BackupTestAuto/sub/b.txt");
		File d = Run.device("/mnt/sda1/Syvatec/DCIM/d.txt");
		// Each file holds a single byte, so a length of 1 means the upload is complete.
		Run.until("SMS, contacts and folders on the disk", () -> SMS_JSON.equals(decrypt(smsFile)) && CONTACTS_JSON.equals(decrypt(contactFile))
				&& b.length() == 1 && d.length() == 1);
		assertEquals("b", read(b));
		assertEquals("d", read(d));
		// The switched-off folder is never uploaded.
		assertFalse(Run.device("/mnt/sda1/Syvatec/BackupTestOff").exists());
		// After the pass there is one row per folder and file backed up for this device, listed by
		// path in ascending order.
		assertEquals(Arrays.asList(on.getAbsolutePath(), new File(on, "sub").getAbsolutePath(),
				new File(on, "sub/b.txt").getAbsolutePath(), more.getAbsolutePath(),
				new File(more, "d.txt").getAbsolutePath()), paths(bssid));
		assertEquals(Arrays.asList("/elsewhere/BackupTestAuto/x.txt"), paths(Host.OTHER_BSSID));
		// Destroying the home screen unbinds the service; the one unbound connection recorded
		// shows it.
		home.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		service.unbind().destroy();

		// the next pass sends the changed file again and leaves the unchanged one
		Files.write(d.toPath(), "kept".getBytes());
		Files.write(new File(on, "sub/b.txt").toPath(), "b2".getBytes());
		// A new service instance is built and bound with the same intent for the second pass.
		service = Robolectric.buildService(BackUpService.class, bind).create();
		service.bind();
		// The changed b.txt holds two bytes, so a length of 2 means it was sent again.
		Run.until("the changed file on the disk", () -> b.length() == 2);
		assertEquals("b2", read(b));
		assertEquals("kept", read(d));
	}

	// ---------------------------------------------------------------------------------------

	/** The home screen on the device, its settings tab, then backup and recovery. */
	private BackupRecoveryConfigActivity openBackupScreen() {
		return buildBackupScreen().get();
	}

	private ActivityController<BackupRecoveryConfigActivity> buildBackupScreen() {
		// The home screen started fresh, with its settings tab opened and its work drained before
		// the row is clicked.
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab3).performClick();
		Run.idle();
		home.findViewById(R.id.backup_recovery).performClick();
		Intent intent = Run.next();
		// Started intents queued before the backup screen's one are skipped.
		while (!BackupRecoveryConfigActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = Run.next();
		}
		ActivityController<BackupRecoveryConfigActivity> screen = Robolectric.buildActivity(BackupRecoveryConfigActivity.class, intent).setup();
		// The device id is set right after setup, before the screen's queued work is drained by
		// idle.
		PhoneData.deviceId(screen.get());
		Run.idle();
		return screen;
	}

	/** The view of the backup screen's page: 0 automatic, 1 manual. */
	private static View page(BackupRecoveryConfigActivity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		// The page's view comes from the fragment the adapter holds; it is null until that
		// fragment has created its view.
		View view = ((MyPageAdapter) pager.getAdapter()).getItem(position).getView();
		assertNotNull(view);
		return view;
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Run.idle();
	}

	private static void itemClick(ListView list, int position) {
		// performItemClick gets a freshly built row view, with the position as both index and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Run.idle();
	}

	private static void toast(int text) throws Exception {
		toast(Utils.getStr(text));
	}

	/** Waits for the toast; a disk chooser, shown when the device has several disks, is answered with sda1. */
	private static void toast(String text) throws Exception {
		Run.until("toast " + text, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The disk list is read only while a dialog is showing, so a closed loading dialog is
			// not searched.
			ListView disks = dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(R.id.device_list);
			for (int i = 0; disks != null && i < disks.getAdapter().getCount(); i++) {
				if ("/mnt/sda1".equals(((DiskInfo) disks.getAdapter().getItem(i)).getPath())) {
					// Picks sda1 each round the chooser is open; the next round sees it closed.
					disks.performItemClick(null, i, i);
				}
			}
			return text.equals(ShadowToast.getTextOfLatestToast());
		});
		// Cleared so the next wait cannot match this toast.
		ShadowToast.reset();
	}

	private static List<String> names(View auto) {
		AdapterView<?> list = (AdapterView<?>) auto.findViewById(R.id.selected_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each entry of the selected list is a BackUp row, shown by its backup name.
			names.add(((BackUp) list.getAdapter().getItem(i)).getBackUpName());
		}
		return names;
	}

	private static BackUp backUp(File folder, int isBackup) {
		BackUp backUp = new BackUp();
		backUp.setBackUpName(folder.getName());
		backUp.setBackUpPath(folder.getAbsolutePath());
		// 0 makes the pass skip the folder and 1 backs it up, as the automatic test relies on.
		backUp.setIsBackup(isBackup);
		backUp.setMac(Host.DEVICE_BSSID);
		return backUp;
	}

	private static List<String> paths(String mac) throws Exception {
		List<String> paths = new ArrayList<String>();
		// Rows are ordered by filePath ascending, so the expected lists can be written in path
		// order.
		List<BackUpFileInfo> rows = Utils.getDbUtils().findAll(Selector.from(BackUpFileInfo.class).where("mac", "=", mac).orderBy("filePath", false));
		for (BackUpFileInfo row : rows) {
			paths.add(row.getFilePath());
		}
		return paths;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** A backup file as the device keeps it: its 16-byte key, then the data XOR'ed with the key. */
	private static String decrypt(File file) throws Exception {
		// Returns null for a missing file or one shorter than the key, so a wait keeps polling
		// instead of throwing.
		if (!file.isFile() || file.length() < 16) {
			return null;
		}
		byte[] b = Files.readAllBytes(file.toPath());
		byte[] plain = new byte[b.length - 16];
		for (int i = 0; i < plain.length; i++) {
			// Data byte i is XOR'ed with key byte i mod 16, so the key repeats every 16 bytes:
			// data byte 20 uses key byte 4.
			plain[i] = (byte) (b[16 + i] ^ b[i % 16]);
		}
		return new String(plain, "UTF-8");
	}
}
