/*
 * Helpers every UI test uses: services starts the device and vendor web servers and clears two
 * static fields the app keeps between screens, joinDevice puts the phone on the device's network,
 * and start, idle and until drive the app's activities, threads and main looper. The file helpers
 * map the device's /mnt paths onto a folder on the test machine, so a test can set up or inspect
 * the device's disk directly.
 */
package com.tornerio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.tornerio.host.DeviceWebServer;
import com.tornerio.host.Host;
import com.tornerio.host.ShadowAPI;
import com.tornerio.host.VendorWebServer;
import com.tornerio.ui.BaseActivity;
import com.tornerio.utils.Constants;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.utils.DialogUtils;

/** What the tests share: the stand-ins, the phone's Wi-Fi, and waiting for the app's threads. */
public class Run {

	/** Starts the device's and the vendor's web stand-ins with the device back at its data file, the phone near the device. */
	public static Application services() throws Exception {
		// Both servers are started before any screen runs, because screens call them as soon as
		// they are created.
		DeviceWebServer.start();
		VendorWebServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Host.phoneNearDevice(app);
		// The app's one dialog holder may still hold a dialog of an earlier test, whose main looper is gone.
		Field dialog = DialogUtils.class.getDeclaredField("dialogUtils");
		dialog.setAccessible(true);
		dialog.set(null, null);
		// ... and the home screen of an earlier test, never destroyed, as the one holding the session.
		Field home = BaseActivity.class.getDeclaredField("home");
		home.setAccessible(true);
		home.set(null, null);
		return app;
	}

	/** The phone joined to the device's access point (DHCP server 127.0.0.1). */
	public static void joinDevice() {
		Host.joined(RuntimeEnvironment.getApplication(), Host.DEVICE_SSID, Host.DEVICE_BSSID);
	}

	/** What BaseActivity does once the phone is on the device, for screens a test starts without it: the web API is the DHCP server. */
	public static void webApiAtDhcpServer() {
		WifiAdmin admin = new WifiAdmin(RuntimeEnvironment.getApplication());
		// serverAddress is the DHCP server's address as an int; intToIp turns it into dotted text,
		// which becomes the host of the web API's base address.
		Constants.CGI_URL.setIP(admin.intToIp(admin.getDhcpInfo().serverAddress));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// onResume work has begun.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Drains whatever the screen started during setup, so the test sees it finished before
		// asserting.
		idle();
		return activity;
	}

	/** The next activity the app started, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs what is due on the main thread once the device library's stand-in has answered. */
	public static void idle() {
		try {
			// The library's background work is awaited first, so the callbacks it posts are
			// already queued when the main looper runs.
			ShadowAPI.awaitIdle();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads, the stand-ins and the main looper run until the condition holds (10 s at most). */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// Bounded by elapsed time, not by rounds; each round sleeps 20 ms and then drains, so a
		// condition made true by a posted callback is seen on the next round.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** A fresh, empty folder on the device's disk. */
	public static File deviceFolder(String path) {
		// Deleting first makes mkdirs create the folder anew, so it returns true; a folder that
		// survived the delete stops the test here.
		File dir = device(path);
		delete(dir);
		assertTrue(dir.mkdirs());
		return dir;
	}

	/** Deletes a file or a folder with all it holds. */
	public static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// failed deletes are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** A file or folder on the device's disk, as the device's path /mnt/... names it. */
	public static File device(String path) {
		// The device.root system property overrides the root. The pattern removes /mnt and one
		// slash, so /mnt/sda1/x becomes sda1/x under the root; a path not starting with /mnt is
		// used as it is.
		return new File(System.getProperty("device.root", "target/device/mnt"), path.replaceFirst("^/mnt/?", ""));
	}
}
