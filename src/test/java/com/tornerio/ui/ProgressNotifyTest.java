/*
 * Checks that a file job hidden from its progress dialog keeps reporting to a notification, and
 * that tapping the notification reopens the dialog with the job's live progress. One test deletes
 * a local folder of three files and holds each progress broadcast until the dialog is back. The
 * other copies a device file that has been swapped for a named pipe, so the copy stalls halfway
 * until the test feeds it. setUp clears NotifyManager's static singleton so each test's
 * notifications belong to its own application. Because the jobs report from outside the test's
 * control, the helpers advance the main looper by hand: oneTaskAtATime one task at a time, and
 * steps in 100 ms slices of looper time.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.tornerio.Run;
import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.Utils;
import com.tornerio.vo.FileInfo;

/** A file job, on the phone or on the device, hidden from its progress dialog goes on in a notification that reopens the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProgressNotifyTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Run.services();
		Run.joinDevice();
		// A new process: the notification singleton of an earlier test's application goes.
		Field single = NotifyManager.class.getDeclaredField("notifyManager");
		single.setAccessible(true);
		single.set(null, null);
		NotifyManager.instance(app);
	}

	@Test
	public void hiddenLocalDeleteShowsItsProgressAndReopensItsDialog() throws Exception {
		// There are three files of 100000 bytes, 300000 in all, so each deleted file is one third
		// of the job. After the first file the bar is expected at 33.
		File folder = new File(Environment.getExternalStorageDirectory(), "notify-delete");
		folder.mkdirs();
		for (int i = 0; i < 3; i++) {
			Files.write(new File(folder, "part" + i + ".bin").toPath(), new byte[100000]);
		}
		// The app's broadcasts, where the delete's progress waits until the test has reopened the job's dialog.
		CountDownLatch reopened = new CountDownLatch(1);
		// Every local_file_delete broadcast waits on the latch for up to 10 s before it is sent,
		// so no delete progress reaches the screen before the test reopens the dialog. Other
		// actions pass straight through. If the latch never opens, the send throws instead.
		BroadUtils.instance(new ContextWrapper(app) {
			@Override
			public void sendBroadcast(Intent intent) {
				try {
					if ("local_file_delete".equals(intent.getAction()) && !reopened.await(10, TimeUnit.SECONDS)) {
						throw new IllegalStateException("the dialog was not reopened");
					}
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				super.sendBroadcast(intent);
			}
		});
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		Run.idle();
		// Tab 2 and then the phone row open the local file manager, whose start intent Run.next
		// hands to Run.start.
		home.findViewById(R.id.phone_ll).performClick();
		LocalFileManagerActivity local = Run.start(LocalFileManagerActivity.class, Run.next());
		ListView list = (ListView) local.findViewById(R.id.file_list);
		int position = 0;
		// The adapter's items are compared with the folder File by equals, so the loop stops at
		// the folder's row.
		while (!folder.equals(list.getAdapter().getItem(position))) {
			position++;
		}
		// The long press opens the file's menu. Item 2 there leads to the delete confirmation, and
		// delete_ok starts the job.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		menu.performItemClick(null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// excute_hiden hides the progress dialog while the job carries on.
		progress.findViewById(R.id.excute_hiden).performClick();
		assertFalse(progress.isShowing());

		// The job's progress reaches the notification, which now opens the job's progress dialog.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = progressNotification(manager);
		View drawn = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals(Utils.getStr(R.string.delete), ((TextView) drawn.findViewById(R.id.excute_type)).getText().toString());
		// The regex drops everything before the slash, which is the progress done, so only the
		// total is compared: three 100000-byte files shown as 300 kB.
		assertEquals("/300 kB", ((TextView) drawn.findViewById(R.id.notify_message)).getText().toString().replaceAll("^[^/]*", ""));

		// Sending the content intent starts the dialog activity. Run.next returns that intent,
		// which is then started by hand.
		shown.contentIntent.send();
		Intent reopen = Run.next();
		assertEquals(FileExcuteDialogActivity.class.getName(), reopen.getComponent().getClassName());
		FileExcuteDialogActivity dialog = Run.start(FileExcuteDialogActivity.class, reopen);
		assertEquals(Utils.getStr(R.string.delete), text(dialog, R.id.title));

		// The first file's progress, then the job's end.
		reopened.countDown();
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.hander_pro);
		// Running one task at a time stops at the first progress, so the bar is read at one file
		// in three before later broadcasts move it on.
		oneTaskAtATime("the delete's progress", () -> bar.getProgress() > 0);
		assertEquals(33, bar.getProgress());
		assertTrue(text(dialog, R.id.hander_name_tv).matches("part[0-2]\\.bin"));
		assertEquals(Utils.getStr(R.string.file_num) + 3, text(dialog, R.id.hander_file_count_tv));
		assertEquals(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(app, 300000), text(dialog, R.id.hander_file_size_tv));
		assertFalse(dialog.isFinishing());
		// The end of the job means the folder is gone, the notification is cancelled and the
		// dialog is finishing, with the bar at 100.
		Run.until("the job's end", () -> !folder.exists() && shadowOf(manager).size() == 0 && dialog.isFinishing());
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void hiddenDeviceCopyShowsItsLiveProgressInTheReopenedDialog() throws Exception {
		File dir = Run.deviceFolder("/mnt/sda1/ProgressNotifyTest");
		new File(dir, "Dest").mkdirs();
		File big = new File(dir, "big.bin");
		// 3 << 20 is 3145728 bytes of seeded random data, compared byte for byte with the copy at
		// the end.
		byte[] bytes = new byte[3 << 20];
		new Random(14).nextBytes(bytes);
		Files.write(big.toPath(), bytes);
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		ListView disks = (ListView) home.findViewById(R.id.disk_list);
		Run.until("the disk list", () -> disks.getAdapter().getCount() > 0 && disks.getAdapter().getItem(0) != null);
		disks.performItemClick(null, 0, 0);
		DiskFileManagerActivity disk = Run.start(DiskFileManagerActivity.class, Run.next());
		ListView list = (ListView) disk.findViewById(R.id.file_list);
		Run.until("the disk listed", () -> row(list, dir.getName()) >= 0);
		list.performItemClick(null, row(list, dir.getName()), 0);
		Run.until("the folder listed", () -> row(list, "big.bin") >= 0);
		// checks big.bin, copies it and pastes it in Dest
		disk.findViewById(R.id.file_operation_ll).performClick();
		// Waits for a laid-out list with children, so the check boxes that file_operation_ll shows
		// exist before big.bin's row is clicked.
		steps("the check boxes", () -> !list.isLayoutRequested() && list.getChildCount() > 0);
		list.performItemClick(null, row(list, "big.bin"), 0);
		((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_grid)).performItemClick(null, 1, 1);
		list.performItemClick(null, row(list, "Dest"), 0);
		Run.until("Dest listed", () -> list.getAdapter().getCount() == 0);
		// Listed at its size, the file now becomes a named pipe that the test feeds, so the copy is caught halfway.
		big.delete();
		// mkfifo must exit with 0, so the test needs a host where that command runs.
		assertEquals(0, new ProcessBuilder("mkfifo", big.getPath()).start().waitFor());
		// Opening the FIFO read-write keeps a writer attached, so the copy's reads block for more
		// data instead of seeing the end of the file.
		try (RandomAccessFile pipe = new RandomAccessFile(big, "rw")) {
			disk.findViewById(R.id.menu_copy_ll).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.excute_hiden).performClick();
			progressNotification((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).contentIntent.send();
			FileExcuteDialogActivity dialog = Robolectric.buildActivity(FileExcuteDialogActivity.class, Run.next()).setup().get();
			ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.hander_pro);

			// One MiB of three goes in, so the bar must be above 0 and at most 33, since 1048576 /
			// 3145728 is one third.
			pipe.write(bytes, 0, 1 << 20);
			steps("the first part shown", () -> bar.getProgress() > 0);
			assertTrue("progress " + bar.getProgress(), bar.getProgress() <= 33);
			assertEquals("big.bin", text(dialog, R.id.hander_name_tv));
			assertEquals(Utils.getStr(R.string.file_num) + 1, text(dialog, R.id.hander_file_count_tv));
			// The file size shown is the full 3 MiB taken from the listing, even though only one
			// MiB has arrived.
			assertEquals(Utils.getStr(R.string.file_length) + Formatter.formatFileSize(app, bytes.length), text(dialog, R.id.hander_file_size_tv));
			pipe.write(bytes, 1 << 20, bytes.length - (1 << 20));
			pipe.close(); // the file's end
			Run.until("the dialog closed at the copy's end", () -> dialog.isFinishing());
			assertEquals(100, bar.getProgress());
		}
		// The bytes read through the pipe must equal those written into it, in order.
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "Dest/big.bin").toPath()));
	}

	/** Runs the main looper a task at a time until a job's notification opens its dialog. */
	private static Notification progressNotification(NotificationManager manager) throws Exception {
		// A one-slot array lets the lambda hand back what it found. When several notifications
		// match, the last one in the manager's list wins.
		Notification[] shown = new Notification[1];
		oneTaskAtATime("a progress notification", () -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				// Only a notification whose pending intent names a component counts, so ones
				// without a target activity are skipped.
				if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent() != null) {
					shown[0] = n;
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/** Runs the main looper a task at a time, without waiting for the device, until the condition holds (10 s at most). */
	private static void oneTaskAtATime(String what, Callable<Boolean> condition) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// When the looper has no queued task, the test sleeps 10 ms so work from outside the
			// looper can post more, instead of spinning.
			if (!main.isIdle()) {
				main.runOneTask();
			} else {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Returns the index of the first row whose FileInfo has this name, or -1 once every item has
	 * been checked.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileInfo) list.getAdapter().getItem(i)).getFileName())) {
				return i;
			}
		}
		return -1;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, its clock going on, without waiting for the device, which the pipe may hold. */
	private static void steps(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Each round moves the main looper's clock by 100 ms, running the delayed tasks due in
			// that span, after a real 10 ms pause.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
