/*
 * Robolectric tests that work the disk file screen the way a user would, checking both the list on
 * screen and the real files behind it. Each test first fills its own folder under DIR, then opens
 * the screen with open, which goes from the home screen's file tab into that folder. From there it
 * taps rows, the path bar, the operations menu and dialogs. The row, dialog, menu and timing
 * helpers come from PhoneFilesTest. Its waitFor and frame move the paused main looper on in 50 ms
 * steps, so background jobs and list layout get to finish. The disk field is set only by open and
 * every row helper reads it, so open must come first.
 */
package com.tornerio.ui;

import static com.tornerio.ui.PhoneFilesTest.dialogShowing;
import static com.tornerio.ui.PhoneFilesTest.dialogView;
import static com.tornerio.ui.PhoneFilesTest.frame;
import static com.tornerio.ui.PhoneFilesTest.menuRow;
import static com.tornerio.ui.PhoneFilesTest.operation;
import static com.tornerio.ui.PhoneFilesTest.read;
import static com.tornerio.ui.PhoneFilesTest.toast;
import static com.tornerio.ui.PhoneFilesTest.waitFor;
import static com.tornerio.ui.PhoneFilesTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.syvatec.client.ClientManager;
import com.syvatec.client.FileExcuteManager;
import com.tornerio.Run;
import com.tornerio.adapter.DiskFileListAdapter;
import com.tornerio.utils.BroadUtils;
import com.tornerio.view.PicGallery;
import com.tornerio.vo.FileInfo;
import com.tornerio.vo.FloderPath;

/** The device file manager, reached from the home tab's disk list, on the device folder through both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {

	/**
	 * The folder name as it appears on the path bar. Each test adds its own subfolder under DIR,
	 * so tests never share files.
	 */
	private static final String ROOT = "DeviceFilesTest";
	private static final String DIR = "/mnt/sda1/" + ROOT;
	/**
	 * The screen that open started. It is null until open runs.
	 */
	private DiskFileManagerActivity disk;

	@Before
	public void setUp() throws Exception {
		Run.services();
		Run.joinDevice();
		Run.webApiAtDhcpServer();
	}

	/** Closes what a test left showing while its looper still runs (the dialog helper outlives the test). */
	@After
	public void tearDown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		// Runs the dismiss callbacks that the loop above queued, before the next test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesFoldersWithPathBarBackAndTypeFilters() throws Exception {
		File dir = folder("browse");
		write(new File(dir, "Pics/b.jpg"), "jpg");
		write(new File(dir, "Pics/Inner/deep.txt"), "deep");
		write(new File(dir, "a.txt"), "a");
		write(new File(dir, "song.mp3"), "mp3");
		open("browse");
		// Folders are listed ahead of files, as later lists such as "dst" before "a.txt" show.
		assertEquals(list("Pics", "a.txt", "song.mp3"), names());
		// The bar starts with the device's alias, followed by one entry for each path segment
		// after /mnt: sda1, ROOT, browse.
		waitFor("the device's alias on the path bar", () -> pathBar().equals(list("WiFiDisk", "sda1", ROOT, "browse")));
		// Only song.mp3 counts as music, so the count is 1.
		assertEquals("1", text(R.id.music_count_tv));

		clickRow("Pics");
		waitFor("Pics listed", () -> names().equals(list("Inner", "b.jpg")));
		clickRow("Inner");
		waitFor("Inner listed", () -> names().equals(list("deep.txt")));
		// back to "browse" through the path bar: the folder shown is the one worked in
		((AdapterView<?>) disk.findViewById(R.id.file_path_list)).performItemClick(null, 3, 3);
		// Position 3 is "browse" in the bar [WiFiDisk, sda1, ROOT, browse], reached after going
		// two levels deeper.
		waitFor("browse listed", () -> names().equals(list("Pics", "a.txt", "song.mp3")));
		newFolder("Made");
		waitFor("the new folder listed", () -> names().contains("Made"));
		// The new folder must exist on the device's disk, not only in the list.
		assertTrue(new File(dir, "Made").isDirectory());

		// The music filter narrows the shown list at once, with no wait, to the one mp3.
		disk.findViewById(R.id.music_fl).performClick();
		assertEquals(list("song.mp3"), names());
		disk.findViewById(R.id.all_file_fl).performClick();
		assertEquals(list("Made", "Pics", "a.txt", "song.mp3"), names());

		clickRow("Pics");
		waitFor("Pics listed", () -> names().equals(list("Inner", "b.jpg")));
		// top_left goes up one level, and the path bar is cut back to end at "browse" again.
		disk.findViewById(R.id.top_left).performClick();
		waitFor("back in browse", () -> names().equals(list("Made", "Pics", "a.txt", "song.mp3")));
		assertEquals(list("WiFiDisk", "sda1", ROOT, "browse"), pathBar());

		// a closed disk screen's client is deleted and its listener no longer kept
		Field field = ClientManager.class.getDeclaredField("clientMap");
		field.setAccessible(true);
		Map<?, ?> listeners = (Map<?, ?>) field.get(null);
		// The map's size before a second screen is opened on the same intent.
		int kept = listeners.size();
		// A second screen is set up and then destroyed. If its listener stayed in clientMap, the
		// size would be one more than kept.
		Robolectric.buildActivity(DiskFileManagerActivity.class, disk.getIntent()).setup().destroy();
		Run.idle();
		assertEquals(kept, listeners.size());
	}

	@Test
	public void newFolderAndRenameThroughTheDeviceLibrary() throws Exception {
		File dir = folder("names");
		write(new File(dir, "old.txt"), "kept");
		new File(dir, "Taken").mkdirs();
		open("names");

		newFolder("Fresh");
		waitFor("Fresh listed", () -> names().contains("Fresh"));
		assertEquals(disk.getString(R.string.folder_created_successfully), toast());
		assertTrue(new File(dir, "Fresh").isDirectory());
		// "Taken" already exists as a folder, so the name is refused.
		newFolder("Taken");
		assertEquals(disk.getString(R.string.file_name_already_exists), toast());
		// A colon makes the name invalid, which gives a different toast than a taken name.
		newFolder("a:b");
		assertEquals(disk.getString(R.string.file_name_incorrect), toast());

		check("old.txt");
		// Grid item 4 opens the rename dialog for the one checked row.
		operation(disk, 4);
		((EditText) dialogView(R.id.rename_tv)).setText("new.txt");
		dialogView(R.id.rename_ok).performClick();
		waitFor("new.txt listed", () -> names().contains("new.txt"));
		assertEquals(disk.getString(R.string.file_rename_success), toast());
		// The content survives under the new name, so this is a rename and not a fresh file.
		assertEquals("kept", read(new File(dir, "new.txt")));
		assertFalse(new File(dir, "old.txt").exists());
		assertEquals(list("Fresh", "Taken", "new.txt"), names());
	}

	@Test
	public void copiesAndMovesIntoAnotherFolder() throws Exception {
		File dir = folder("paste");
		write(new File(dir, "a.txt"), "A");
		write(new File(dir, "b.txt"), "B");
		new File(dir, "Dest").mkdirs();
		open("paste");

		check("a.txt");
		// Grid item 1 marks the checked file for copying, and paste then runs the copy in Dest.
		operation(disk, 1);
		int copy = paste("Dest");
		// After the copy the screen is still in Dest, so only a.txt is listed.
		waitFor("the copy", () -> names().equals(list("a.txt")) && !dialogShowing());
		assertEquals(disk.getString(R.string.file_copy_success), toast());
		assertEquals("A", read(new File(dir, "Dest/a.txt")));
		assertEquals("A", read(new File(dir, "a.txt")));
		// The id from the progress dialog's cancel button is the key of the job in excutesMap.
		assertFalse("a finished job leaves the manager", FileExcuteManager.excutesMap.containsKey(copy));

		((AdapterView<?>) disk.findViewById(R.id.file_path_list)).performItemClick(null, 3, 3);
		// Bar position 3 is "paste", one level up from Dest.
		waitFor("paste listed", () -> names().equals(list("Dest", "a.txt", "b.txt")) && !dialogShowing());
		check("b.txt");
		// Grid item 3 marks the checked file for moving instead of copying.
		operation(disk, 3);
		int move = paste("Dest");
		// Dest now holds the earlier copy and the moved file.
		waitFor("the move", () -> names().equals(list("a.txt", "b.txt")) && !dialogShowing());
		assertEquals(disk.getString(R.string.move_success), toast());
		assertEquals("B", read(new File(dir, "Dest/b.txt")));
		assertFalse(new File(dir, "b.txt").exists());
		assertFalse(FileExcuteManager.excutesMap.containsKey(move));
	}

	@Test
	public void sameNameIsCoveredOrSkipped() throws Exception {
		File dir = folder("same");
		write(new File(dir, "a.txt"), "new a");
		write(new File(dir, "b.txt"), "new b");
		write(new File(dir, "dst/a.txt"), "old a");
		write(new File(dir, "dst/b.txt"), "old b");
		open("same");

		copyIntoDst("a.txt");
		dialogView(R.id.cover_btn).performClick();
		// Existence is checked first because read throws while the file is missing, which it may
		// be during the cover.
		waitFor("a.txt covered", () -> new File(dir, "dst/a.txt").exists() && "new a".equals(read(new File(dir, "dst/a.txt")))
				&& !dialogShowing());
		assertEquals(disk.getString(R.string.file_copy_success), toast());

		((AdapterView<?>) disk.findViewById(R.id.file_path_list)).performItemClick(null, 3, 3);
		waitFor("same listed", () -> names().equals(list("dst", "a.txt", "b.txt")) && !dialogShowing());
		copyIntoDst("b.txt");
		dialogView(R.id.skip_btn).performClick();
		// Twenty frames give a skipped copy at least one second, both real and on the looper
		// clock, to show up if it ran at all.
		frames(20);
		assertEquals("old b", read(new File(dir, "dst/b.txt")));
		assertEquals("new b", read(new File(dir, "b.txt")));
	}

	@Test
	public void cancelStopsTheCopyInTheDeviceLibrary() throws Exception {
		File dir = folder("cancel");
		write(new File(dir, "c.txt"), "C");
		write(new File(dir, "src/f.txt"), "F");
		write(new File(dir, "src/in/g.txt"), "G");
		new File(dir, "Dest").mkdirs();
		open("cancel");
		check("c.txt");
		operation(disk, 1);
		int id = paste("Dest");
		// While its progress dialog shows, the job is registered under the dialog's id.
		assertTrue(FileExcuteManager.excutesMap.containsKey(id));
		dialogView(R.id.excute_cancle).performClick();
		// The cancel removes the job at the click itself, before any frame runs.
		assertFalse("the copy is stopped", FileExcuteManager.excutesMap.containsKey(id));
		assertFalse(dialogShowing());
		// The list shows Dest, which stays empty.
		waitFor("the list again", () -> names().isEmpty() && !dialogShowing());
		frames(20);
		// After another second, no step of the copy has left c.txt in Dest.
		assertFalse("no copy step runs after the cancel", new File(dir, "Dest/c.txt").exists());

		// a folder's move cancelled while its listing is awaited leaves the folder whole. The nested
		// folder's listing ends only in the second frame, after the move's first look at the
		// listings, and the next look comes a second later, after the cancel
		((AdapterView<?>) disk.findViewById(R.id.file_path_list)).performItemClick(null, 3, 3);
		waitFor("cancel listed", () -> names().equals(list("Dest", "src", "c.txt")) && !dialogShowing());
		check("src");
		operation(disk, 3);
		paste("Dest");
		// Two frames, 100 ms of looper time, let the move begin but not reach its next look at the
		// listings.
		frames(2);
		dialogView(R.id.excute_cancle).performClick();
		frames(40);
		// f.txt is still in the source folder, so the move took nothing.
		assertEquals("F", read(new File(dir, "src/f.txt")));
	}

	@Test
	public void aFolderIsNotPastedIntoItself() throws Exception {
		File dir = folder("into");
		write(new File(dir, "Sub/x.txt"), "x");
		open("into");
		check("Sub");
		// Sub is marked for copying, and then the screen goes into Sub itself to paste.
		operation(disk, 1);
		clickRow("Sub");
		waitFor("Sub listed", () -> names().equals(list("x.txt")) && !dialogShowing());
		disk.findViewById(R.id.menu_copy_ll).performClick();
		// The paste is refused at once with a toast, and no progress dialog opens.
		assertEquals(disk.getString(R.string.file_copy_faild), toast());
		assertFalse(dialogShowing());
		frames(20);
		// After a second, no copy of Sub has been made inside itself.
		assertFalse(new File(dir, "Sub/Sub").exists());
	}

	@Test
	public void deletesFoldersAndFilesOverSmb() throws Exception {
		File dir = folder("del");
		write(new File(dir, "mnt-old/x.txt"), "x");
		write(new File(dir, "mnt-old/sub/y.txt"), "y");
		write(new File(dir, "gone.txt"), "g");
		write(new File(dir, "stays.txt"), "s");
		open("del");

		// A folder with a nested subfolder and files is deleted as a whole.
		delete("mnt-old");
		waitFor("mnt-old deleted", () -> !names().contains("mnt-old") && !dialogShowing());
		assertEquals(disk.getString(R.string.file_deleted_successfully), toast());
		assertFalse(new File(dir, "mnt-old").exists());
		delete("gone.txt");
		waitFor("gone.txt deleted", () -> names().equals(list("stays.txt")) && !dialogShowing());
		assertFalse(new File(dir, "gone.txt").exists());
		assertTrue(new File(dir, "stays.txt").exists());

		// a delete cancelled once its size is counted deletes nothing
		write(new File(dir, "kept/k.txt"), "k");
		((AdapterView<?>) disk.findViewById(R.id.file_path_list)).performItemClick(null, 2, 2);
		// Position 2 of [WiFiDisk, sda1, ROOT, del] lists ROOT. The screen then goes back into del
		// so that "kept" shows.
		waitFor(ROOT + " listed", () -> names().contains("del") && !dialogShowing());
		clickRow("del");
		waitFor("kept listed", () -> names().contains("kept") && !dialogShowing());
		// The wrapper passes each broadcast on. When the action is device_file_caculater_success,
		// it then holds the sending thread on this latch, up to 10 s, so the cancel click lands
		// between counting and deleting.
		CountDownLatch cancelled = new CountDownLatch(1);
		BroadUtils.instance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public void sendBroadcast(Intent intent) {
				super.sendBroadcast(intent);
				try {
					if ("device_file_caculater_success".equals(intent.getAction()) && !cancelled.await(10, TimeUnit.SECONDS)) {
						throw new IllegalStateException("the delete was not cancelled");
					}
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		delete("kept");
		// The cancel button is enabled only once the dialog lets it be. Clicking earlier would
		// test something else.
		waitFor("the cancel enabled", () -> dialogView(R.id.excute_cancle).isEnabled());
		dialogView(R.id.excute_cancle).performClick();
		// Frees the held sender, so the delete's next step sees the cancel.
		cancelled.countDown();
		frames(20);
		// The file is still there, so nothing was deleted.
		assertEquals("k", read(new File(dir, "kept/k.txt")));
	}

	@Test
	public void imagesOpenInTheViewerAndSwipeAndShare() throws Exception {
		File dir = folder("pics");
		for (int i = 1; i <= 3; i++) {
			// Three pictures whose bytes differ, so the shared file can be matched to one of them.
			png(new File(dir, "p" + i + ".png"), i);
		}
		write(new File(dir, "readme.txt"), "r");
		open("pics");
		clickRow("p2.png");
		Intent intent = Run.next();
		assertEquals(DragImageActivity.class.getName(), intent.getComponent().getClassName());
		// Only the pictures are passed, in list order, with readme.txt left out.
		assertEquals(list(DIR + "/pics/p1.png", DIR + "/pics/p2.png", DIR + "/pics/p3.png"),
				intent.getStringArrayListExtra(DragImageActivity.IMAGE_PATHS));
		assertEquals(2, intent.getIntExtra(DragImageActivity.IMAGE_TYPE, 0));
		// The index of p2.png among the three pictures.
		assertEquals(1, intent.getIntExtra(DragImageActivity.IMG_POSITION, -1));

		final DragImageActivity viewer = Run.start(DragImageActivity.class, intent);
		final PicGallery gallery = (PicGallery) viewer.findViewById(R.id.pic_gallery);
		final TextView title = (TextView) viewer.findViewById(R.id.center_text);
		// The title reads position plus one over the number of pictures, so index 1 of 3 shows
		// "2/3".
		assertEquals("2/3", title.getText().toString());
		waitFor("p2.png shown", () -> gallery.getSelectedView() != null
				&& ((ImageView) gallery.getSelectedView()).getDrawable() != null);
		// the finger drags the picture most of the way to the left (the settling animation that follows
		// needs a running clock, which the paused main looper does not have)
		gallery.onScroll(null, null, gallery.getWidth() * 0.6f, 0);
		waitFor("swiped to p3.png", () -> "3/3".equals(title.getText().toString()));

		// The share sends the picture now shown, p3.png, and not the one first opened.
		viewer.findViewById(R.id.top_right).performClick();
		File shared = shared(Intent.ACTION_SEND);
		assertArrayEquals(Files.readAllBytes(new File(dir, "p3.png").toPath()), Files.readAllBytes(shared.toPath()));
	}

	@Test
	public void downloadPutsTheShownPictureInThePhonesPicFolder() throws Exception {
		File dir = folder("keep");
		png(new File(dir, "k.png"), 4);
		open("keep");
		clickRow("k.png");
		DragImageActivity viewer = Run.start(DragImageActivity.class, Run.next());
		viewer.findViewById(R.id.save_tv).performClick();
		// the app's folder, as it was named when the class was loaded
		Field folder = DragImageActivity.class.getDeclaredField("SAVE_PATH");
		folder.setAccessible(true);
		File saved = new File((String) folder.get(null), "k.png");
		// The saved file is read only after the toast, since the save ends after the click.
		waitFor("the picture saved", () -> viewer.getString(R.string.pic_saved).equals(toast()));
		assertArrayEquals(Files.readAllBytes(new File(dir, "k.png").toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void musicAndVideoStreamThroughThePhonesFileServer() throws Exception {
		File dir = folder("media");
		write(new File(dir, "tune.mp3"), "some music bytes");
		write(new File(dir, "clip.mp4"), "some video bytes");
		open("media");
		clickRow("tune.mp3");
		Intent play = Run.next();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The type is the assert's message, so a failure shows which type was sent.
		assertTrue(play.getType(), play.getType().startsWith("audio/"));
		// get reads the URI over HTTP, and it must serve the file's exact bytes.
		assertEquals("some music bytes", get(play.getData()));
		clickRow("clip.mp4");
		play = Run.next();
		assertTrue(play.getType(), play.getType().startsWith("video/"));
		assertEquals("some video bytes", get(play.getData()));
	}

	@Test
	public void otherFilesOpenFromTheCacheWithTheChooser() throws Exception {
		File dir = folder("docs");
		write(new File(dir, "notes.txt"), "notes");
		write(new File(dir, "data.xyz"), "data");
		open("docs");
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		shadowOf(disk.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		// A viewer for text/plain lets the view intent for notes.txt resolve, so it goes through
		// the chooser.
		shadowOf(disk.getPackageManager()).addIntentFilterForActivity(viewer, filter);

		clickRow("notes.txt");
		assertEquals("notes", read(shared(Intent.ACTION_VIEW)));
		// no viewer for this type: the app offers to open it as text, music, video or picture
		clickRow("data.xyz");
		waitFor("the open-as dialog", () -> dialogShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.file) != null);
		// The text choice starts a text/plain view of the cached copy, whose content matches the
		// device's file.
		dialogView(R.id.file).performClick();
		Intent view = Run.next();
		assertEquals("text/plain", view.getType());
		assertEquals("data", read(new File(view.getData().getPath())));
	}

	@Test
	public void sharesAFileAndShowsAFailedShare() throws Exception {
		File dir = folder("share");
		write(new File(dir, "s.txt"), "share me");
		write(new File(dir, "t.txt"), "vanishing");
		open("share");
		longClickRow("s.txt");
		// Row 3 of the long-click menu is share.
		menuRow(3);
		assertEquals("share me", read(shared(Intent.ACTION_SEND)));

		// The file is removed after it was listed, so its row is still there but sharing it fails.
		new File(dir, "t.txt").delete();
		longClickRow("t.txt");
		menuRow(3);
		waitFor("the failure shown", () -> disk.getString(R.string.share_error).equals(toast()));
		// The failure leaves no progress dialog behind.
		assertFalse(dialogShowing());
	}

	@Test
	public void searchesTheListedFilesByName() throws Exception {
		File dir = folder("find");
		write(new File(dir, "Cat.jpg"), "c");
		write(new File(dir, "concat.txt"), "c");
		write(new File(dir, "dog.txt"), "d");
		new File(dir, "Cats").mkdirs();
		open("find");
		disk.findViewById(R.id.top_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText search = (EditText) ((ViewGroup) popup.getContentView()).getChildAt(0);
		// The match is case-insensitive and anywhere in the name, so "Cats", "Cat.jpg" and
		// "concat.txt" match and dog.txt does not.
		search.setText("cat");
		assertEquals(list("Cats", "Cat.jpg", "concat.txt"), names());
		// An empty box brings back the full list.
		search.setText("");
		assertEquals(list("Cats", "Cat.jpg", "concat.txt", "dog.txt"), names());
	}

	@Test
	public void downloadPicksGoOnToTheTransferScreen() throws Exception {
		File dir = folder("dl");
		write(new File(dir, "get.txt"), "get");
		open("dl");
		longClickRow("get.txt");
		// Row 1 of the long-click menu is download. It starts the transfer screen with the picked
		// files.
		menuRow(1);
		Intent pick = Run.next();
		assertEquals(SelectDownlandActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<FileInfo> files = pick.getParcelableArrayListExtra("downland_file_paths");
		assertEquals(1, files.size());
		assertEquals(DIR + "/dl/get.txt", files.get(0).getFilePath());
		// The one entry carries the full device path and is marked as a file.
		assertTrue(files.get(0).isFile());
	}

	@Test
	public void aFolderThatWentAwayShowsAnErrorAndTheScreenGoesOn() throws Exception {
		File dir = folder("away");
		new File(dir, "Vanish").mkdirs();
		write(new File(dir, "here.txt"), "h");
		open("away");
		// The folder is removed from disk after the list shows it, so the tap finds it gone.
		Run.delete(new File(dir, "Vanish"));
		clickRow("Vanish");
		waitFor("the error", () -> disk.getString(R.string.floder_exists).equals(toast()));
		assertFalse(dialogShowing());
		disk.findViewById(R.id.top_left).performClick();
		waitFor("away listed again", () -> names().equals(list("here.txt")) && !dialogShowing());
		// subList(1, 4) skips the alias at the start, so the bar is back at away.
		assertEquals(list("sda1", ROOT, "away"), pathBar().subList(1, 4));
	}

	// ---------------------------------------------------------------------------------------

	/** The app's start on the device's Wi-Fi: the file tab's disk row, then the test's folder. */
	private void open(String name) throws Exception {
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		final ListView disks = (ListView) home.findViewById(R.id.disk_list);
		// The disk list fills in after the screen starts. Its first item must be present before
		// the tap.
		waitFor("the disk list", () -> disks.getAdapter().getCount() > 0 && disks.getAdapter().getItem(0) != null);
		disks.performItemClick(null, 0, 0);
		Intent intent = Run.next();
		assertEquals(DiskFileManagerActivity.class.getName(), intent.getComponent().getClassName());
		// The disk row opens the screen at the disk's root.
		assertEquals("/mnt/sda1", intent.getStringExtra(DiskFileManagerActivity.ROOT_PATH));
		disk = Run.start(DiskFileManagerActivity.class, intent);
		waitFor("the disk listed", () -> names().contains(ROOT) && !dialogShowing());
		clickRow(ROOT);
		waitFor(ROOT + " listed", () -> names().contains(name) && !dialogShowing());
		clickRow(name);
		// The folder's own name leaves the list once its contents show. This only works if the
		// folder holds no entry of that same name.
		waitFor(name + " listed", () -> !names().contains(name) && !dialogShowing());
	}

	private static File folder(String name) throws Exception {
		return Run.deviceFolder(DIR + "/" + name);
	}

	/** A small PNG picture, its colour set by n so that each file's bytes differ. */
	private static void png(File f, int n) throws Exception {
		// A 4 by 3 picture in which only pixel (0,0) varies. For example, n=2 gives 0x204060 and
		// n=4 gives 0x4080C0, all within 24 bits for the n used here.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x102030 * n);
		ImageIO.write(image, "png", f);
	}

	/** What the phone's player gets from the address the app handed to it. */
	private static String get(Uri uri) throws Exception {
		// The stream and the connection are closed in the finally block, even when decoding
		// throws.
		HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
		InputStream in = c.getInputStream();
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
			c.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The buffer is never empty, so read returns at least one byte or -1 at the end, and the
		// loop stops only at the end.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The file that the system chooser was started with, for the action (send or view). */
	private static File shared(final String action) throws Exception {
		// A one-slot array, because the lambda cannot assign a local variable. The started intent
		// is fetched again until one is non-null.
		final Intent[] started = new Intent[1];
		waitFor("the chooser", () -> (started[0] = Run.next()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent inner = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		// A send carries the file in EXTRA_STREAM, while a view carries it as the intent's data.
		Uri uri = Intent.ACTION_SEND.equals(action) ? (Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getData();
		return new File(uri.getPath());
	}

	/**
	 * A mutable ArrayList, so that equals compares it with the lists from names() and pathBar() by
	 * order and content.
	 */
	private static List<String> list(String... names) {
		List<String> l = new ArrayList<String>();
		for (String n : names) {
			l.add(n);
		}
		return l;
	}

	private ListView fileList() {
		return (ListView) disk.findViewById(R.id.file_list);
	}

	/**
	 * The adapter's FileInfo names, in shown order, which reflects the current filter.
	 */
	private List<String> names() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < fileList().getAdapter().getCount(); i++) {
			l.add(((FileInfo) fileList().getAdapter().getItem(i)).getFileName());
		}
		return l;
	}

	private List<String> pathBar() {
		AdapterView<?> bar = (AdapterView<?>) disk.findViewById(R.id.file_path_list);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < bar.getAdapter().getCount(); i++) {
			l.add(((FloderPath) bar.getAdapter().getItem(i)).getFileName());
		}
		return l;
	}

	private String text(int id) {
		return ((TextView) disk.findViewById(id)).getText().toString();
	}

	/** The row of that name as laid out on screen, scrolled to if need be. */
	private View rowView(String name) throws Exception {
		// A missing name fails at once with the shown list in the message.
		final int p = names().indexOf(name);
		assertTrue(name + " not listed in " + names(), p >= 0);
		final ListView l = fileList();
		if (p < l.getFirstVisiblePosition() || p > l.getLastVisiblePosition()) {
			l.setSelection(p);
		}
		// The ListView holds only the rows on screen. Child index is the position minus the first
		// visible one, so with p=12 and first visible 10 the row is child 2.
		waitFor("row " + name + " on screen", () -> !l.isLayoutRequested()
				&& l.getChildAt(p - l.getFirstVisiblePosition()) != null);
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	private void clickRow(String name) throws Exception {
		View v = rowView(name);
		int p = names().indexOf(name);
		// The position is passed as the id too, the same way the other helpers pass it.
		fileList().performItemClick(v, p, p);
	}

	private void longClickRow(String name) throws Exception {
		View v = rowView(name);
		int p = names().indexOf(name);
		// Calls the long-click listener directly with the row's view and position.
		fileList().getOnItemLongClickListener().onItemLongClick(fileList(), v, p, p);
	}

	/** Checks the file's or folder's box, as the operations need. */
	private void check(String name) throws Exception {
		// An item of -1 only shows the check boxes, with no menu action.
		operation(disk, -1);
		rowView(name).findViewById(R.id.file_check).performClick();
		// Exactly one box must be checked, so this needs no other box checked beforehand.
		assertEquals(1, ((DiskFileListAdapter) fileList().getAdapter()).getCheckNum());
	}

	/** Into the folder, then paste; returns the job's id from its progress dialog. */
	private int paste(String folder) throws Exception {
		clickRow(folder);
		// The last bar entry turning to the folder shows the screen is inside it.
		waitFor(folder + " listed", () -> pathBar().get(pathBar().size() - 1).equals(folder) && !dialogShowing());
		disk.findViewById(R.id.menu_copy_ll).performClick();
		// The cancel button's tag holds the job's id, which tests look up in excutesMap.
		return (Integer) dialogView(R.id.excute_cancle).getTag();
	}

	/** Checks the file, copies it into dst, which holds a file of its name, and finds the same-name dialog asking about it. */
	private void copyIntoDst(String name) throws Exception {
		check(name);
		operation(disk, 1);
		clickRow("dst");
		// dst's contents, the two files named like the ones being copied.
		waitFor("dst listed", () -> names().equals(list("a.txt", "b.txt")) && !dialogShowing());
		disk.findViewById(R.id.menu_copy_ll).performClick();
		// The same-name dialog's text starts with the clashing file's name.
		assertTrue(((TextView) dialogView(R.id.sameFile_tv)).getText().toString().startsWith(name));
	}

	private void newFolder(String name) throws Exception {
		// Grid item 5 opens the create dialog, where the name is typed.
		operation(disk, 5);
		((EditText) dialogView(R.id.createfile_tv)).setText(name);
		dialogView(R.id.createfile_ok).performClick();
	}

	/** Long click, the menu's delete, then OK. */
	private void delete(String name) throws Exception {
		longClickRow(name);
		// Row 2 of the long-click menu is delete, and it asks for confirmation.
		menuRow(2);
		dialogView(R.id.delete_ok).performClick();
	}

	/** Frames: the main looper's clock goes on 50 ms each, no faster than the real one. */
	private static void frames(int n) throws Exception {
		// Twenty frames give one second of looper time.
		for (int i = 0; i < n; i++) {
			frame();
		}
	}
}
