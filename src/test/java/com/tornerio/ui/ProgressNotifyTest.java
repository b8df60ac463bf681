package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.tornerio.Run;
import com.tornerio.utils.NotifyManager;
import com.tornerio.utils.Utils;

/** A local file job hidden from its progress dialog goes on in a notification that reopens the dialog. */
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
		File folder = new File(Environment.getExternalStorageDirectory(), "notify-delete");
		folder.mkdirs();
		for (int i = 0; i < 3; i++) {
			Files.write(new File(folder, "part" + i + ".bin").toPath(), new byte[100000]);
		}
		BaseActivity home = Run.start(BaseActivity.class);
		home.findViewById(R.id.tab2).performClick();
		Run.idle();
		home.findViewById(R.id.phone_ll).performClick();
		LocalFileManagerActivity local = Run.start(LocalFileManagerActivity.class, Run.next());
		ListView list = (ListView) local.findViewById(R.id.file_list);
		int position = 0;
		while (!folder.equals(list.getAdapter().getItem(position))) {
			position++;
		}
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		menu.performItemClick(null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.findViewById(R.id.excute_hiden).performClick();
		assertFalse(progress.isShowing());

		// The job's progress reaches the notification, which now opens the job's progress dialog.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		Notification shown = null;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent() != null) {
					shown = n;
				}
			}
			if (shown != null) {
				break;
			} else if (!main.isIdle()) {
				main.runOneTask();
			} else {
				Thread.sleep(10);
			}
		}
		assertNotNull("a progress notification", shown);
		View drawn = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals(Utils.getStr(R.string.delete), ((TextView) drawn.findViewById(R.id.excute_type)).getText().toString());
		assertEquals("/300 kB", ((TextView) drawn.findViewById(R.id.notify_message)).getText().toString().replaceAll("^[^/]*", ""));

		shown.contentIntent.send();
		Intent reopen = Run.next();
		assertEquals(FileExcuteDialogActivity.class.getName(), reopen.getComponent().getClassName());
		FileExcuteDialogActivity dialog = Run.start(FileExcuteDialogActivity.class, reopen);
		assertEquals(Utils.getStr(R.string.delete), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

		Run.until("the job's end", () -> !folder.exists() && shadowOf(manager).size() == 0);
	}
}
