/*
 * Robolectric tests that drive the app's screens to upload phone files to a folder on the device's
 * disk over SMB and to download them back, then compare the copies byte for byte. Before each
 * test, setUp starts the services, joins the device and records the phone's storage root. The
 * tests also check the transfer manager's rows and statuses, its filters, opening and deleting
 * rows, pausing and resuming after stopAllTransfer, and the client manager's library calls.
 * Private helpers build the device folders and random contents, wait for the next started
 * activity, and read a row's status from the transfer manager's list page.
 */
package com.tornerio.ui;

import static com.tornerio.ui.PhoneFilesTest.clickRow;
import static com.tornerio.ui.PhoneFilesTest.dialogView;
import static com.tornerio.ui.PhoneFilesTest.frame;
import static com.tornerio.ui.PhoneFilesTest.home;
import static com.tornerio.ui.PhoneFilesTest.list;
import static com.tornerio.ui.PhoneFilesTest.longClickRow;
import static com.tornerio.ui.PhoneFilesTest.menuRow;
import static com.tornerio.ui.PhoneFilesTest.names;
import static com.tornerio.ui.PhoneFilesTest.rowView;
import static com.tornerio.ui.PhoneFilesTest.set;
import static com.tornerio.ui.PhoneFilesTest.toast;
import static com.tornerio.ui.PhoneFilesTest.waitFor;
import static com.tornerio.ui.PhoneFilesTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tornerio.Run;
import com.tornerio.samba.transfer.SmbTransferInfo;
import com.tornerio.samba.transfer.SmbTransferManager;
import com.tornerio.samba.transfer.SmbUpload;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;
import com.syvatec.client.ClientManager;

/** Uploads and downloads over SMB, the transfer list, and the device library's transfers. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

	/**
	 * Every device path the tests build, including folder(), the root_path extras and the FileInfo
	 * paths, starts with /mnt/sda1/ plus this name, so all of them must agree on it.
	 */
	private static final String ROOT = "TransfersTest";
	/**
	 * Seeded with 7, so each run writes the same bytes. It is shared by every bytes(int) call, so
	 * the order of those calls decides each file's content, and random content makes any misplaced
	 * or partial copy fail the array comparisons.
	 */
	private static final Random random = new Random(7);
	private File phone;

	/**
	 * Runs before each test: starts the services, joins the device, then takes external storage as
	 * the root under which every test writes its phone files.
	 */
	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
		phone = Environment.getExternalStorageDirectory();
	}

	@Test
	public void uploadFromPhoneFilesOverwritesWhole() throws Exception {
		byte[] data = bytes(300000);
		write(new File(phone, "up/song.bin"), data);
		File target = folder("upload");
		write(new File(target, "song.bin"), bytes(500000));
		// Opens the phone files screen with the intent that home(R.id.phone_ll) gives.
		LocalFileManagerActivity local = Run.start(LocalFileManagerActivity.class, home(R.id.phone_ll));
		clickRow(list(local), "up");
		longClickRow(list(local), "song.bin");
		// Picks row 1 of the menu the long click opened; the assertion below shows that it leads
		// to the upload screen carrying exactly this one path.
		menuRow(1);
		// nextStarted waits for the intent the phone screen sent and checks its target class, and
		// Run.start opens the screen with it, so the FILE_PATHS extra checked next is the one the
		// phone screen set.
		SelectUpdateActivity select = Run.start(SelectUpdateActivity.class, nextStarted(SelectUpdateActivity.class));
		assertEquals(Arrays.asList(new File(phone, "up/song.bin").getAbsolutePath()),
				select.getIntent().getStringArrayListExtra(SelectUpdateActivity.FILE_PATHS));
		enter(list(select), ROOT);
		enter(list(select), "upload");
		// The listing fills in asynchronously; waiting until the old song.bin shows means the
		// folder is really the one chosen before Upload is pressed.
		waitFor("the upload folder listed", () -> names(list(select)).contains("song.bin"));
		select.findViewById(R.id.update_btn).performClick();
		dialogView(R.id.ok).performClick();
		TransferManagerActivity transfers = Run.start(TransferManagerActivity.class, nextStarted(TransferManagerActivity.class));
		ListView rows = page(transfers, SmbFileUploadFragement.class);
		// Polls the upload page's row until its status reads 4; status returns -1 while the row is
		// not yet listed, so the wait simply keeps polling.
		waitFor("the upload's end", () -> status(rows, "song.bin") == 4);
		assertArrayEquals(data, Files.readAllBytes(new File(target, "song.bin").toPath()));

		// two over two: the first one's delete ends while the second is asked about
		byte[] tune = bytes(200000);
		// Here the new file (200000 bytes) is longer than the old one (100000), the opposite of
		// song.bin.
		write(new File(phone, "up/tune.bin"), tune);
		write(new File(target, "tune.bin"), bytes(100000));
		upload("upload", new File(phone, "up/song.bin"), new File(phone, "up/tune.bin"));
		// The first confirmation is for song.bin, and the test waits for its old copy to be
		// deleted before answering the second dialog, for tune.bin.
		dialogView(R.id.ok).performClick();
		waitFor("the first one's delete", () -> !new File(target, "song.bin").exists());
		dialogView(R.id.ok).performClick();
		// Lengths are awaited first so that the whole-content assertions below never read a file
		// still being written.
		waitFor("both uploaded", () -> new File(target, "song.bin").length() == data.length && new File(target, "tune.bin").length() == tune.length);
		assertArrayEquals(data, Files.readAllBytes(new File(target, "song.bin").toPath()));
		assertArrayEquals(tune, Files.readAllBytes(new File(target, "tune.bin").toPath()));
	}

	@Test
	public void downloadFromDeviceFilesOverwritesWhole() throws Exception {
		// The mirror of the upload test: 200000 device bytes replace a 400000-byte file on the
		// phone.
		File source = folder("download");
		byte[] data = bytes(200000);
		write(new File(source, "clip.bin"), data);
		write(new File(phone, "got/clip.bin"), bytes(400000));
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		ListView disks = (ListView) home.findViewById(R.id.disk_list);
		// The disk list arrives asynchronously; the click waits for a non-null first item, because
		// performItemClick(null, 0, 0) opens position 0.
		waitFor("the disk list", () -> disks.getAdapter().getCount() > 0 && disks.getAdapter().getItem(0) != null);
		disks.performItemClick(null, 0, 0);
		DiskFileManagerActivity disk = Run.start(DiskFileManagerActivity.class, nextStarted(DiskFileManagerActivity.class));
		enter(list(disk), ROOT);
		enter(list(disk), "download");
		waitFor("the download folder listed", () -> names(list(disk)).contains("clip.bin"));
		longClickRow(list(disk), "clip.bin");
		menuRow(1);
		SelectDownlandActivity select = Run.start(SelectDownlandActivity.class, nextStarted(SelectDownlandActivity.class));
		// Tapping the got folder chooses it as the phone destination before the download button is
		// pressed.
		clickRow(list(select), "got");
		select.findViewById(R.id.dowmland_btn).performClick();
		dialogView(R.id.ok).performClick();
		TransferManagerActivity transfers = Run.start(TransferManagerActivity.class, nextStarted(TransferManagerActivity.class));
		ListView rows = page(transfers, SmbFileDownloadFragment.class);
		waitFor("the download's end", () -> status(rows, "clip.bin") == 4);
		assertArrayEquals(data, Files.readAllBytes(new File(phone, "got/clip.bin").toPath()));
	}

	@Test
	public void eachFileOfABatchTransfers() throws Exception {
		Run.start(BaseActivity.class);
		File target = folder("batch");
		// Three distinct sizes, so a file delivered under the wrong name fails the length wait.
		byte[][] data = { bytes(1000), bytes(2000), bytes(3000) };
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<FileInfo> infos = new ArrayList<FileInfo>();
		for (int i = 0; i < 3; i++) {
			File f = new File(phone, "batch/up" + i + ".bin");
			write(f, data[i]);
			paths.add(f.getAbsolutePath());
			write(new File(target, "down" + i + ".bin"), data[i]);
			// The FileInfo paths must name the same device files that folder() and write just
			// created, or the download has no source.
			infos.add(new FileInfo("down" + i + ".bin", "/mnt/sda1/" + ROOT + "/batch/down" + i + ".bin", 0, data[i].length, true, 0,
					"/mnt/sda1/" + ROOT + "/batch"));
		}
		// Skips the phone files screen by putting the paths and the device folder straight into
		// the intent.
		Intent up = new Intent(RuntimeEnvironment.getApplication(), SelectUpdateActivity.class);
		up.putStringArrayListExtra(SelectUpdateActivity.FILE_PATHS, paths);
		up.putExtra("root_path", "/mnt/sda1/" + ROOT + "/batch");
		SelectUpdateActivity select = Run.start(SelectUpdateActivity.class, up);
		waitFor("the folder listed", () -> names(list(select)).contains("down0.bin"));
		select.findViewById(R.id.update_btn).performClick();
		Intent down = new Intent(RuntimeEnvironment.getApplication(), SelectDownlandActivity.class);
		down.putParcelableArrayListExtra("downland_file_paths", infos);
		SelectDownlandActivity pick = Run.start(SelectDownlandActivity.class, down);
		// The batch folder on the phone already exists, because the up files were written there,
		// so it can be picked as the download target.
		clickRow(list(pick), "batch");
		pick.findViewById(R.id.dowmland_btn).performClick();
		for (int i = 0; i < 3; i++) {
			final File sent = new File(target, "up" + i + ".bin");
			final File got = new File(phone, "batch/down" + i + ".bin");
			final byte[] d = data[i];
			// Length first, then contents, checked for each file in both directions before the
			// next index.
			waitFor("file " + i + " on both sides", () -> sent.length() == d.length && got.length() == d.length);
			waitFor("file " + i + " whole", () -> Arrays.equals(d, Files.readAllBytes(sent.toPath()))
					&& Arrays.equals(d, Files.readAllBytes(got.toPath())));
		}
		// The manager keeps one entry per file, so three uploads and three downloads.
		assertEquals(3, SmbTransferManager.getInstance().getUpLandList().size());
		assertEquals(3, SmbTransferManager.getInstance().getDownLandList().size());
	}

	@Test
	public void transferListFiltersOpensDeletesAndResumesAfterRestart() throws Exception {
		Run.start(BaseActivity.class);
		File target = folder("list");
		// 24 MiB keeps the upload running when stopAllTransfer is called straight after it starts.
		byte[] big = bytes(24 * 1024 * 1024);
		write(new File(phone, "list/big.bin"), big);
		write(new File(phone, "list/pic.jpg"), bytes(5000));
		upload("list", new File(phone, "list/big.bin"), new File(phone, "list/pic.jpg"));
		// the app closes in the middle of the uploads: the manager still holds the stopped transfers
		SmbTransferManager.getInstance().stopAllTransfer();
		// Stopping keeps both entries in the manager rather than dropping them.
		assertEquals(2, SmbTransferManager.getInstance().getUpLandList().size());
		nextStarted(TransferManagerActivity.class);

		// the app starts again and lists the saved uploads; the big one resumes from the list
		TransferManagerActivity transfers = Run.start(TransferManagerActivity.class, home(R.id.upload_file_ll));
		ListView rows = page(transfers, SmbFileUploadFragement.class);
		assertEquals(set("big.bin", "pic.jpg"), set(rows));
		for (String name : new String[] { "big.bin", "pic.jpg" }) {
			// After the stop both rows read status 1; clicking each row's box starts it again.
			assertEquals(1, status(rows, name));
			rowView(rows, name).findViewById(R.id.update_state_cb).performClick();
		}
		// pause the big one again and go on
		View box = rowView(rows, "big.bin").findViewById(R.id.update_state_cb);
		// Two clicks pause the big upload and then resume it.
		box.performClick();
		box.performClick();
		waitFor("the resumed uploads' end", () -> status(rows, "big.bin") == 4 && status(rows, "pic.jpg") == 4);
		assertArrayEquals(big, Files.readAllBytes(new File(target, "big.bin").toPath()));
		assertEquals(5000, new File(target, "pic.jpg").length());
		waitFor("the row drawn as done", () -> rowView(rows, "big.bin").findViewById(R.id.show_msg).getVisibility() == View.VISIBLE);

		View upload = fragment(transfers, SmbFileUploadFragement.class).getView();
		// Type filter item 3 leaves only pic.jpg; the task and time filters picked after it show
		// both rows again.
		filter(upload, R.id.update_fileType_sp, 3);
		assertEquals(set("pic.jpg"), set(rows));
		filter(upload, R.id.update_tasks_sp, 2);
		assertEquals(set("big.bin", "pic.jpg"), set(rows));
		filter(upload, R.id.update_times_sp, 1);
		assertEquals(set("big.bin", "pic.jpg"), set(rows));

		// a finished row opens its file with the viewer picked for it
		clickRow(rows, "pic.jpg");
		dialogView(R.id.pic).performClick();
		Intent view = Run.next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertTrue(view.getData().getPath().endsWith("list/pic.jpg"));

		// delete the row together with the file on the device
		rowView(rows, "pic.jpg").findViewById(R.id.delete_ll).performClick();
		// The delete_file_ll choice, then OK, removes the device file as well as the row; both are
		// awaited.
		dialogView(R.id.delete_file_ll).performClick();
		dialogView(R.id.ok).performClick();
		waitFor("the row and the file gone", () -> !names(rows).contains("pic.jpg") && !new File(target, "pic.jpg").exists());
		assertEquals(set("big.bin"), set(rows));
	}

	@Test
	public void aPausedUploadStaysPaused() throws Exception {
		Run.start(BaseActivity.class);
		folder("pause");
		// 48 MiB so that the upload is still sending when the pause click lands.
		write(new File(phone, "pause/big.bin"), bytes(48 * 1024 * 1024));
		upload("pause", new File(phone, "pause/big.bin"));
		TransferManagerActivity transfers = Run.start(TransferManagerActivity.class, nextStarted(TransferManagerActivity.class));
		ListView rows = page(transfers, SmbFileUploadFragement.class);
		// The manager holds only this upload, so the first value of its map is it.
		SmbUpload upload = SmbTransferManager.getInstance().getUpLoad().values().iterator().next();
		// Waits for status 2 with some bytes already sent, so the click pauses a running transfer,
		// not one that is still starting.
		waitFor("sending", () -> status(rows, "big.bin") == 2 && upload.getTransferInfo().getTransferLength() > 0);
		rowView(rows, "big.bin").findViewById(R.id.update_state_cb).performClick();
		// Waits up to 10000 ms for the upload to finish running after the pause, then frame lets
		// the row redraw before both statuses are read.
		upload.join(10000);
		frame();
		assertEquals(1, status(rows, "big.bin"));
		assertEquals(1, upload.getTransferInfo().getStatus());
	}

	@Test
	public void resumingAnUploadWhosePhoneFileIsGoneFails() throws Exception {
		Run.start(BaseActivity.class);
		folder("gone");
		File file = new File(phone, "gone/lost.bin");
		// The upload is started and stopped, and its screen intent consumed, before the phone file
		// is deleted; assertTrue makes sure the delete really happened.
		write(file, bytes(8 * 1024 * 1024));
		upload("gone", file);
		SmbTransferManager.getInstance().stopAllTransfer();
		nextStarted(TransferManagerActivity.class);
		assertTrue(file.delete());

		TransferManagerActivity transfers = Run.start(TransferManagerActivity.class, home(R.id.upload_file_ll));
		ListView rows = page(transfers, SmbFileUploadFragement.class);
		rowView(rows, "lost.bin").findViewById(R.id.update_state_cb).performClick();
		// Expects a toast of the file name followed by the file_unexists string; the row then
		// stays at status 1.
		waitFor("the error shown", () -> ("lost.bin" + Utils.getStr(R.string.file_unexists)).equals(toast()));
		frame();
		assertEquals(1, status(rows, "lost.bin"));
	}

	@Test
	public void deviceLibraryTransfersMoveWholeFiles() throws Exception {
		Run.start(BaseActivity.class);
		File dir = folder("lib");
		// The sizes cover 10000 bytes (not a multiple of 8192), exactly 8192 bytes, zero bytes and
		// a small 250-byte backup.
		byte[] odd = bytes(10000), even = bytes(8192), backup = bytes(250);
		write(new File(phone, "lib/odd.bin"), odd);
		write(new File(phone, "lib/even.bin"), even);
		write(new File(phone, "lib/empty.bin"), new byte[0]);
		write(new File(phone, "lib/contacts.json"), backup);
		write(new File(dir, "from/one.bin"), odd);
		write(new File(dir, "from/sub/two.bin"), even);
		write(new File(dir, "saved.json"), backup);
		String to = "/mnt/sda1/" + ROOT + "/lib";
		for (String name : new String[] { "odd.bin", "even.bin", "empty.bin" }) {
			ClientManager.getTransferManager().uploadLocalFile(new File(phone, "lib/" + name), to, false);
		}
		ClientManager manager = new ClientManager(null);
		manager.uploadBackupFile(new File(phone, "lib/contacts.json").getAbsolutePath(), to + "/backup/contacts.json");
		manager.downlandRecoveryFile(to + "/saved.json", new File(phone, "lib/saved.json").getAbsolutePath());
		// A folder entry whose sub folder holds a file; the waits below check that the whole tree,
		// nested file included, arrives under phone/lib/from.
		FileInfo from = new FileInfo("from", to + "/from", 0, 0, false, 2, to);
		manager.downlandFile(Arrays.asList(from), new ArrayList<FileInfo>(), new File(phone, "lib").getAbsolutePath());

		// bytes(File) gives null until the file exists, so Arrays.equals stays false and the wait
		// keeps polling.
		waitFor("odd.bin uploaded", () -> Arrays.equals(odd, bytes(new File(dir, "odd.bin"))));
		waitFor("even.bin uploaded", () -> Arrays.equals(even, bytes(new File(dir, "even.bin"))));
		waitFor("empty.bin uploaded", () -> new File(dir, "empty.bin").isFile() && new File(dir, "empty.bin").length() == 0);
		waitFor("the backup uploaded", () -> Arrays.equals(backup, bytes(new File(dir, "backup/contacts.json"))));
		waitFor("the recovery downloaded", () -> Arrays.equals(backup, bytes(new File(phone, "lib/saved.json"))));
		waitFor("the folder downloaded", () -> Arrays.equals(odd, bytes(new File(phone, "lib/from/one.bin")))
				&& Arrays.equals(even, bytes(new File(phone, "lib/from/sub/two.bin"))));
		// After the uploads, no file named odd.syvatec may be left beside odd.bin.
		assertFalse(new File(dir, "odd.syvatec").exists());
	}

	// ---------------------------------------------------------------------------------------

	/** A fresh folder under the test's folder on the device's disk. */
	private static File folder(String name) throws Exception {
		// The returned File is the device's copy of that disk path, where tests write and read
		// directly.
		return Run.deviceFolder("/mnt/sda1/" + ROOT + "/" + name);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static byte[] bytes(File f) throws Exception {
		// Returns null instead of throwing while the file is missing, so waitFor conditions can
		// poll it.
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** The upload screen as the phone files' Upload opens it, with the test's device folder chosen: uploads the files there. */
	private static void upload(String folder, File... files) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getAbsolutePath());
		}
		Intent up = new Intent(RuntimeEnvironment.getApplication(), SelectUpdateActivity.class);
		up.putStringArrayListExtra(SelectUpdateActivity.FILE_PATHS, paths);
		up.putExtra("root_path", "/mnt/sda1/" + ROOT + "/" + folder);
		SelectUpdateActivity select = Run.start(SelectUpdateActivity.class, up);
		// Waits only for the adapter, not for a name, since the folder may be empty.
		waitFor("the folder listed", () -> list(select).getAdapter() != null);
		select.findViewById(R.id.update_btn).performClick();
	}

	/** The activity the app starts next, once it has started it. */
	private static Intent nextStarted(Class<?> cls) throws Exception {
		// A one-element array lets the lambda keep the intent; waitFor polls Run.next until one
		// arrives, then its component must be cls.
		final Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName() + " started", () -> (next[0] = Run.next()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Taps the folder's row once it is listed. */
	private static void enter(final ListView list, final String name) throws Exception {
		// The adapter is checked before names so that the lookup never reads a list that is not
		// yet filled.
		waitFor(name + " listed", () -> list.getAdapter() != null && names(list).contains(name));
		clickRow(list, name);
	}

	private static Fragment fragment(TransferManagerActivity a, Class<? extends Fragment> cls) throws Exception {
		// frame runs first so that the pager's fragments are attached; if none is of the class, an
		// AssertionError names the missing page.
		frame();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	private static ListView page(TransferManagerActivity a, Class<? extends Fragment> cls) throws Exception {
		// Both the upload and the download pages keep their rows in a list with id update_list.
		return (ListView) fragment(a, cls).getView().findViewById(R.id.update_list);
	}

	private static int status(ListView rows, String name) {
		// Gives -1 when the name is not listed, which never equals the statuses the waits look
		// for.
		int p = names(rows).indexOf(name);
		return p < 0 ? -1 : ((SmbTransferInfo) rows.getAdapter().getItem(p)).getStatus();
	}

	/** Opens one of the page's filter menus and picks the item. */
	private static void filter(View page, int menu, int item) throws Exception {
		page.findViewById(menu).performClick();
		// The menu opens as a popup; Robolectric's shadow gives the latest popup, whose list is
		// clicked with the item as both position and id.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((AdapterView<?>) content.findViewById(R.id.spinner_list)).performItemClick(null, item, item);
		frame();
	}
}
