/*
 * Robolectric tests of the phone's own file screen and of the file search screen. This file also
 * holds the static helpers that DeviceFilesTest imports. The helpers find rows by their shown
 * names, click them, open the operations popup and pick a grid item, reach into the latest dialog
 * and read the latest toast. Timing rests on frame, which sleeps 50 ms, waits on
 * ShadowAPI.awaitIdle and then moves the main looper on 50 ms. waitFor repeats frames until a
 * condition holds or 20 s pass. setUp points phone at external storage, and open sets local.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tornerio.Run;
import com.tornerio.host.ShadowAPI;
import com.tornerio.samba.transfer.SmbTransferInfo;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;

/** The phone's files: the file tab's phone row (LocalFileManagerActivity) and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest {

	private File phone;
	private LocalFileManagerActivity local;

	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
		// The phone's storage root, where each test writes its files.
		phone = Environment.getExternalStorageDirectory();
	}

	@Test
	public void copyAndMoveAskAboutSameNames() throws Exception {
		write(new File(phone, "src/a.txt"), "new a");
		write(new File(phone, "src/b.txt"), "new b");
		// The old file differs from the new one in both content and length, so a skip and a cover
		// can be told apart.
		write(new File(phone, "dst/a.txt"), "old a, longer");
		open();
		ListView list = list(local);
		clickRow(list, "src");
		// copy a.txt and b.txt to dst, skipping the a.txt already there
		operation(local, -1);
		clickRow(list, "a.txt");
		clickRow(list, "b.txt");
		operation(local, 1);
		// top_left goes up from src to the storage root.
		local.findViewById(R.id.top_left).performClick();
		clickRow(list, "dst");
		local.findViewById(R.id.menu_copy_ll).performClick();
		// Skip applies only to the clashing a.txt. b.txt is still copied.
		dialogView(R.id.skip_btn).performClick();
		waitFor("the copy's end", () -> Utils.getStr(R.string.file_copy_success).equals(toast()));
		assertFalse("progress dialog closed", dialogShowing());
		assertEquals("old a, longer", read(new File(phone, "dst/a.txt")));
		assertEquals("new b", read(new File(phone, "dst/b.txt")));
		// The list now shows dst.
		assertEquals(set("a.txt", "b.txt"), set(list));
		assertEquals(View.VISIBLE, local.findViewById(R.id.file_operation_ll).getVisibility());

		// move src/a.txt to dst: skipped at the prompt the first time, over dst/a.txt the second
		for (int button : new int[] { R.id.skip_btn, R.id.cover_btn }) {
			assertEquals("new a", read(new File(phone, "src/a.txt")));
			local.findViewById(R.id.top_left).performClick();
			clickRow(list, "src");
			operation(local, -1);
			clickRow(list, "a.txt");
			operation(local, 3);
			local.findViewById(R.id.top_left).performClick();
			clickRow(list, "dst");
			local.findViewById(R.id.menu_copy_ll).performClick();
			dialogView(button).performClick();
			idle();
			assertEquals(set("a.txt", "b.txt"), set(list));
		}
		// The toast from the covered move.
		assertEquals(Utils.getStr(R.string.file_transfer_success), toast());
		assertEquals("new a", read(new File(phone, "dst/a.txt")));
		assertFalse(new File(phone, "src/a.txt").exists());

		// dst is not moved into a folder under it
		write(new File(phone, "dst/sub/s.txt"), "s");
		local.findViewById(R.id.top_left).performClick();
		operation(local, -1);
		rowView(list, "dst").findViewById(R.id.file_check).performClick();
		operation(local, 3);
		clickRow(list, "dst");
		clickRow(list, "sub");
		local.findViewById(R.id.menu_copy_ll).performClick();
		// One frame is enough for the refusal toast, with no progress dialog to wait on.
		frame();
		assertEquals(Utils.getStr(R.string.move_faild), toast());
		assertEquals("s", read(new File(phone, "dst/sub/s.txt")));
		assertFalse(new File(phone, "dst/sub/dst").exists());
	}

	@Test
	public void newRenameDeleteOpenAndShare() throws Exception {
		File work = new File(phone, "work");
		write(new File(work, "gone.txt"), "x");
		open();
		ListView list = list(local);
		clickRow(list, "work");
		operation(local, 5);
		// The create dialog asks whether to make a file or a folder before the name is typed.
		dialogView(R.id.create_file).performClick();
		((EditText) dialogView(R.id.createfile_tv)).setText("note.txt");
		dialogView(R.id.createfile_ok).performClick();
		operation(local, 5);
		dialogView(R.id.create_floder).performClick();
		((EditText) dialogView(R.id.createfile_tv)).setText("made");
		dialogView(R.id.createfile_ok).performClick();
		assertTrue(new File(work, "note.txt").isFile());
		assertTrue(new File(work, "made").isDirectory());

		operation(local, -1);
		clickRow(list, "note.txt");
		// Grid item 4 renames the checked row.
		operation(local, 4);
		((EditText) dialogView(R.id.rename_tv)).setText("read.txt");
		dialogView(R.id.rename_ok).performClick();
		assertTrue(new File(work, "read.txt").isFile());
		assertEquals(set("gone.txt", "made", "read.txt"), set(list));

		longClickRow(list, "gone.txt");
		// Row 2 of the long-click menu is delete.
		menuRow(2);
		dialogView(R.id.delete_ok).performClick();
		waitFor("the delete's end", () -> Utils.getStr(R.string.file_deleted_successfully).equals(toast()));
		assertFalse(new File(work, "gone.txt").exists());
		assertEquals(set("made", "read.txt"), set(list));

		// open: the system chooser with the viewers of the file's type
		write(new File(work, "read.txt"), "text");
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(new File(work, "read.txt")), "text/plain");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.viewer";
		viewer.activityInfo.name = "org.viewer.Text";
		// The resolve info is tied to this exact view intent, so tapping read.txt has a target to
		// offer in the chooser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
		clickRow(list, "read.txt");
		Intent chooser = Run.next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(work, "read.txt")), opened.getData());
		// share
		longClickRow(list, "read.txt");
		menuRow(3);
		// The share also goes through a chooser, whose EXTRA_INTENT holds the send.
		Intent send = Run.next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(work, "read.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void cancelStopsTheRunningDelete() throws Exception {
		File many = new File(phone, "many");
		many.mkdirs();
		// Twenty thousand empty files make the delete long enough that the cancel click lands
		// before it ends.
		for (int i = 0; i < 20000; i++) {
			new File(many, "f" + i).createNewFile();
		}
		open();
		longClickRow(list(local), "many");
		menuRow(2);
		dialogView(R.id.delete_ok).performClick();
		dialogView(R.id.excute_cancle).performClick();
		waitFor("the delete's end", () -> !dialogShowing());
		// Some files must remain. The test then removes the rest itself.
		assertTrue("the delete stopped early", many.list().length > 0);
		for (File f : many.listFiles()) {
			f.delete();
		}
		many.delete();
	}

	@Test
	public void searchBoxFiltersTheList() throws Exception {
		write(new File(phone, "fruit/apple.txt"), "a");
		write(new File(phone, "fruit/Grape.jpg"), "g");
		write(new File(phone, "fruit/plum.txt"), "p");
		open();
		clickRow(list(local), "fruit");
		local.findViewById(R.id.top_right).performClick();
		PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText box = (EditText) ((ViewGroup) search.getContentView()).getChildAt(0);
		// The filter ignores case, so "AP" matches both apple.txt and Grape.jpg.
		box.setText("AP");
		assertEquals(set("Grape.jpg", "apple.txt"), set(list(local)));
		// "a+" is matched as plain text, not as a pattern, so nothing is listed even though both
		// names contain "a".
		box.setText("a+");
		assertEquals(set(), set(list(local)));
		box.setText("");
		assertEquals(set("Grape.jpg", "apple.txt", "plum.txt"), set(list(local)));
	}

	@Test
	public void searchScreenFiltersCreatesRenamesDeletesAndUploads() throws Exception {
		File root = new File(phone, "look");
		write(new File(root, "apple.txt"), "a");
		write(new File(root, "banana.txt"), "b");
		write(new File(root, "apricot/x.txt"), "x");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocalFileActivity.class);
		intent.putExtra(SearchLocalFileActivity.ROOT_PATH, root.getAbsolutePath());
		SearchLocalFileActivity search = Run.start(SearchLocalFileActivity.class, intent);
		ListView list = (ListView) search.findViewById(R.id.search_file_list);
		EditText box = (EditText) search.findViewById(R.id.search_et);
		box.setText("ap");
		// "ap" matches the folder apricot and apple.txt, but not banana.txt.
		assertEquals(set("apricot", "apple.txt"), set(list));

		search.findViewById(R.id.menu_newfile_ll).performClick();
		dialogView(R.id.create_file).performClick();
		((EditText) dialogView(R.id.createfile_tv)).setText("avocado.txt");
		dialogView(R.id.createfile_ok).performClick();
		assertTrue(new File(root, "avocado.txt").isFile());
		box.setText("avo");
		assertEquals(set("avocado.txt"), set(list));

		// Tapping a row selects it for the search screen's rename button.
		clickRow(list, "avocado.txt");
		search.findViewById(R.id.menu_rename_ll).performClick();
		((EditText) dialogView(R.id.rename_tv)).setText("cherry.txt");
		dialogView(R.id.rename_ok).performClick();
		assertTrue(new File(root, "cherry.txt").isFile());
		// "an" now matches only banana.txt, since avocado.txt was renamed to cherry.txt.
		box.setText("an");
		assertEquals(set("banana.txt"), set(list));

		clickRow(list, "banana.txt");
		search.findViewById(R.id.menu_delete_ll).performClick();
		dialogView(R.id.delete_ok).performClick();
		waitFor("the delete's end", () -> Utils.getStr(R.string.file_deleted_successfully).equals(toast()));
		assertFalse(new File(root, "banana.txt").exists());
		// a delete cancelled at once stops with the folder left
		for (int i = 0; i < 3000; i++) {
			write(new File(root, "many/" + i + ".txt"), "m");
		}
		box.setText("many");
		clickRow(list, "many");
		search.findViewById(R.id.menu_delete_ll).performClick();
		dialogView(R.id.delete_ok).performClick();
		dialogView(R.id.excute_cancle).performClick();
		waitFor("the cancelled delete's end", () -> !dialogShowing());
		assertTrue(new File(root, "many").exists());

		box.setText("");
		clickRow(list, "apple.txt");
		search.findViewById(R.id.menu_update_ll).performClick();
		// The upload first asks which device disk to send to.
		waitFor("the device's disks", () -> dialogShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.device_list) != null);
		((AdapterView<?>) dialogView(R.id.device_list)).performItemClick(null, 0, 0);
		Intent pick = Run.next();
		assertEquals(SelectUpdateActivity.class.getName(), pick.getComponent().getClassName());
		// The first disk's root and the selected file's absolute path go on to the upload screen.
		assertEquals("/mnt/sda1", pick.getStringExtra("root_path"));
		assertEquals(Arrays.asList(new File(root, "apple.txt").getAbsolutePath()),
				pick.getStringArrayListExtra(SelectUpdateActivity.FILE_PATHS));
	}

	// ---------------------------------------------------------------------------------------

	/** The app's start with the phone on the device's Wi-Fi, the file tab's phone row. */
	private void open() throws Exception {
		local = Run.start(LocalFileManagerActivity.class, home(R.id.phone_ll));
	}

	/** Starts the home screen, taps the file tab's row and returns the intent it started. */
	static Intent home(int row) throws Exception {
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		idle();
		home.findViewById(row).performClick();
		// The intent the row started, which is not launched yet.
		return Run.next();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.file_list);
	}

	/** The operations tab (showing the check boxes), then the grid menu's item (none for -1). */
	static void operation(Activity a, int item) throws Exception {
		// A frame first, so the layout and earlier posted work are done before the tab is clicked.
		frame();
		a.findViewById(R.id.file_operation_ll).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Any item of 0 or more is tapped in the popup's grid. For -1 the popup is just closed and
		// the check boxes stay shown.
		if (item >= 0) {
			AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.menu_grid);
			grid.performItemClick(null, item, item);
		} else {
			popup.dismiss();
		}
		idle();
	}

	/** The item of the long-click menu dialog. */
	static void menuRow(int item) {
		((AdapterView<?>) dialogView(R.id.menu_list)).performItemClick(null, item, item);
		// Runs the work the tap posted to the main looper.
		idle();
	}

	static String name(Object item) {
		if (item instanceof File) {
			return ((File) item).getName();
		} else if (item instanceof FileInfo) {
			return ((FileInfo) item).getFileName();
		}
		// Anything that is neither a File nor a FileInfo is cast to SmbTransferInfo.
		return ((SmbTransferInfo) item).getTrnsferName();
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(name(list.getAdapter().getItem(i)));
		}
		return l;
	}

	static Set<String> set(ListView list) {
		// A sorted set, so comparisons ignore list order. Duplicate names would collapse into one.
		return new TreeSet<String>(names(list));
	}

	static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	/** The row's view as laid out on screen. */
	static View rowView(final ListView list, String name) throws Exception {
		final int p = names(list).indexOf(name);
		assertTrue(name + " not listed in " + names(list), p >= 0);
		if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
			list.setSelection(p);
		}
		// Waits until the list has scrolled so that p is on screen and its row is laid out.
		waitFor("row " + name + " on screen", () -> p >= list.getFirstVisiblePosition() && list.getChildAt(p - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, String name) throws Exception {
		// A frame first, so that rows added by the last step are laid out.
		frame();
		View row = rowView(list, name);
		int p = names(list).indexOf(name);
		list.performItemClick(row, p, p);
		idle();
	}

	static void longClickRow(ListView list, String name) throws Exception {
		frame();
		View row = rowView(list, name);
		int p = names(list).indexOf(name);
		list.getOnItemLongClickListener().onItemLongClick(list, row, p, p);
		idle();
	}

	static View dialogView(int id) {
		// The latest dialog may already be dismissed. Callers that care check dialogShowing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = d.findViewById(id);
		assertNotNull("no view " + id + " in the dialog", v);
		return v;
	}

	static boolean dialogShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	static String toast() {
		// The latest toast may be left over from an earlier step, so tests compare it with a
		// specific string.
		return ShadowToast.getTextOfLatestToast();
	}

	static void write(File f, String text) throws Exception {
		write(f, text.getBytes("UTF-8"));
	}

	static void write(File f, byte[] data) throws Exception {
		// Creates any missing parent folders first, then writes over any file already there.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void idle() {
		Run.idle();
	}

	/** A frame: the main looper's clock goes on 50 ms (no faster than the real one), lists lay out their rows. */
	static void frame() throws Exception {
		Thread.sleep(50);
		ShadowAPI.awaitIdle();
		// Background threads get real time to run before the looper's clock is moved on by the
		// same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the stand-ins, the app's threads and the main looper's clock run until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before any frame, so one that already holds returns at once.
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frame();
		}
	}
}
