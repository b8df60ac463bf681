/*
 * Runs the phone-side copy, move and delete jobs of FileUtils on temporary folders, and checks
 * both the files they leave and the broadcasts they send. Each job start returns an id. listen
 * registers a receiver before every test that stores every matching broadcast in received, and
 * broadcast polls that list for the wanted action whose excuted_id equals the id. A job reports
 * its total size and file count in a calculation broadcast before it copies anything. Its success
 * broadcast carries the same totals, which assertDone checks.
 */
package com.tornerio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tornerio.Run;
import com.tornerio.utils.Constants.BroadCast;

/** The phone's own copy, move and delete jobs: what they leave on disk and what their broadcasts tell the screens. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Broadcasts from earlier jobs stay in this list, which is why a lookup matches the job id as
	 * well as the action.
	 */
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void listen() {
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { BroadCast.LOCAL_FILE_CACULATER_SUCCESS, BroadCast.LOCAL_FILE_COPY_SUCCESS,
				BroadCast.LOCAL_FILE_MOVE_SUCCESS, BroadCast.LOCAL_FILE_DELETE_SUCCESS }) {
			filter.addAction(action);
		}
		// Registered on the application, which Robolectric creates anew for each test.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	/** The broadcast with this action the job with this id sent, once it came. */
	private Intent broadcast(String action, int id) throws Exception {
		Intent[] found = new Intent[1];
		Run.until(action + " of job " + id, () -> {
			for (Intent intent : received) {
				// The id arrives as a string extra, so it is compared in string form.
				if (action.equals(intent.getAction()) && String.valueOf(id).equals(intent.getStringExtra("excuted_id"))) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * A finished job has executed exactly its whole length. Every size and count arrives as a
	 * decimal string.
	 */
	private static void assertDone(Intent end, long allLength, int fileCount) {
		assertEquals(String.valueOf(allLength), end.getStringExtra("all_length"));
		assertEquals(String.valueOf(allLength), end.getStringExtra("excuted_length"));
		assertEquals(String.valueOf(fileCount), end.getStringExtra("file_count"));
	}

	@Test
	public void copyMoveAndDeleteAFolderTree() throws Exception {
		File album = tmp.newFolder("album");
		byte[] small = "hello".getBytes("UTF-8");
		byte[] big = new byte[150000]; // more than one 64 KB buffer
		new Random(3).nextBytes(big);
		Files.write(new File(album, "a.txt").toPath(), small);
		new File(album, "sub").mkdir();
		Files.write(new File(album, "sub/b.bin").toPath(), big);
		new File(album, "empty").mkdir();
		// The totals count file bytes only: 5 + 150000 = 150005. The folders sub and empty add
		// nothing to the file count of 2.
		long all = small.length + big.length;
		FileUtils fileUtils = FileUtils.instance();

		File copies = tmp.newFolder("copies");
		int copy = fileUtils.copyFilesStart(Arrays.asList(album), copies.getPath());
		Intent counted = broadcast(BroadCast.LOCAL_FILE_CACULATER_SUCCESS, copy); // sizes known before copying
		assertEquals(String.valueOf(all), counted.getStringExtra("all_length"));
		assertEquals("2", counted.getStringExtra("file_count"));
		assertDone(broadcast(BroadCast.LOCAL_FILE_COPY_SUCCESS, copy), all, 2);
		assertArrayEquals(small, Files.readAllBytes(new File(copies, "album/a.txt").toPath()));
		assertArrayEquals(big, Files.readAllBytes(new File(copies, "album/sub/b.bin").toPath()));
		// Empty folders are recreated at the target even though they count as no files.
		assertTrue(new File(copies, "album/empty").isDirectory());
		assertTrue(new File(album, "sub/b.bin").isFile());
		// Once the copy has ended, its source and target paths are no longer reported as in use.
		assertFalse("a finished job frees its paths", fileUtils.pathIsExcuted(album.getPath(), copies.getPath() + "/album"));

		File moved = tmp.newFolder("moved");
		int move = fileUtils.moveFilesStart(Arrays.asList(new File(copies, "album")), moved.getPath());
		// Each job gets its own id, even when it comes from the same FileUtils instance.
		assertNotEquals(copy, move);
		assertDone(broadcast(BroadCast.LOCAL_FILE_MOVE_SUCCESS, move), all, 2);
		assertArrayEquals(big, Files.readAllBytes(new File(moved, "album/sub/b.bin").toPath()));
		assertTrue(new File(moved, "album/empty").isDirectory());
		assertFalse("a move removes its source", new File(copies, "album").exists());

		int delete = fileUtils.deleteFilesStart(Arrays.asList(new File(moved, "album"), new File(album, "a.txt")));
		// Deleting the moved tree and a.txt counts 2 + 1 = 3 files and 150005 + 5 = 150010 bytes.
		assertDone(broadcast(BroadCast.LOCAL_FILE_DELETE_SUCCESS, delete), all + small.length, 3);
		assertFalse(new File(moved, "album").exists());
		assertFalse(new File(album, "a.txt").exists());
		// Only the listed file is deleted. Its sibling folder sub stays.
		assertTrue(new File(album, "sub/b.bin").isFile());
	}

	@Test
	public void aStoppedCopyLeavesNoHalfFile() throws Exception {
		// The first source is a named pipe, so the copy is caught halfway for as long as the test likes.
		File from = tmp.newFolder("from");
		File stream = new File(from, "stream.bin");
		// The host's mkfifo must succeed. A nonzero exit fails the test here rather than in a
		// confusing way later.
		assertEquals(0, new ProcessBuilder("mkfifo", stream.getPath()).start().waitFor());
		File later = new File(from, "later.txt");
		Files.write(later.toPath(), "later".getBytes("UTF-8"));
		File to = tmp.newFolder("to");
		FileUtils fileUtils = FileUtils.instance();

		int id = fileUtils.copyFilesStart(Arrays.asList(stream, later), to.getPath());
		RandomAccessFile writer = new RandomAccessFile(stream, "rw"); // read-write: opens at once, reader or not
		writer.write(new byte[1000]);
		File half = new File(to, "stream.bin");
		// At this point the copy has read the 1000 bytes written so far and is waiting on the pipe
		// for more.
		Run.until("the first 1000 bytes copied", () -> half.length() == 1000);
		// later.txt has not been reached yet, but its target path is already reported busy while
		// the job runs.
		assertTrue("a running job's target is busy", fileUtils.pathIsExcuted(new File(to, "later.txt").getPath(), null));

		fileUtils.excuteFilesStop(id);
		// Closing the writer ends the pipe, which releases the copy's blocked read so it can act
		// on the stop.
		writer.close();
		// A stopped copy still ends with the success broadcast. The test waits for it before
		// checking what is on disk.
		broadcast(BroadCast.LOCAL_FILE_COPY_SUCCESS, id);
		assertFalse("the half copied file is removed", half.exists());
		assertFalse("nothing after the stop is copied", new File(to, "later.txt").exists());
		assertTrue(later.isFile());
		assertFalse(fileUtils.pathIsExcuted(stream.getPath(), null));
	}
}
