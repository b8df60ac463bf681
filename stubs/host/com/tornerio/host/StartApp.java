/*
 * Each screen is built with setup() and the main looper is advanced six seconds before it is
 * pictured. The walk ends when no further activity is started, or after the tenth screen, and then
 * the servers stop in the reverse of their start order.
 */
package com.tornerio.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tornerio.ui.BaseActivity;
import com.tornerio.ui.MainActivity;
import com.tornerio.ui.R;
import com.tornerio.ui.ScanWifiActivity;
import com.tornerio.ui.TestWifiActivity;

/**
 * The start command (stubs/start): launches the app under Robolectric, its host, from the launcher
 * activity as a phone's launcher does, with the phone's Wi-Fi near the device and the device's,
 * the vendor's and the mail server's stand-ins running. It follows each screen the app opens by
 * itself, prints its class and saves a picture of it in target/screens/; where a screen waits for
 * the user, it does what a user does there (agree, scan and pick the device, type the password,
 * look at the home tabs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		DeviceWebServer.start();
		VendorWebServer.start();
		// The feedback mail server (smtp.qq.com:25 resolves to 127.0.0.1), with the app's account.
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser("feedback.sender@mail.example", "feedback.sender@mail.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		Application app = RuntimeEnvironment.getApplication();
		Host.phoneNearDevice(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
			System.out.println("screen " + screen + ": " + cls.getName() + " -> " + save(activity, screen));
			user(activity, screen);
			intent = shadowOf(app).getNextStartedActivity();
		}
		mail.stop();
		VendorWebServer.stop();
		DeviceWebServer.stop();
	}

	/** What a user does on the screens that wait for input; pictures of what it shows are NN-Name-what.png. */
	static void user(Activity activity, int n) throws Exception {
		if (activity instanceof MainActivity) {
			// the guide's last page, "begin", and agreeing to the licence
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
			int last = pager.getAdapter().getCount() - 1;
			pager.setCurrentItem(last, false);
			settle();
			((FragmentPagerAdapter) pager.getAdapter()).getItem(last).getView().findViewById(R.id.begin_btn).performClick();
			settle();
			print(save(activity, n, "agreement"));
			ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
		} else if (activity instanceof ScanWifiActivity) {
			// scans and picks the device on the radar
			activity.findViewById(R.id.scan_btn).performClick();
			settle();
			print(save(activity, n, "found"));
			ViewGroup radar = (ViewGroup) activity.findViewById(R.id.scan_abs);
			for (int i = 0; i < radar.getChildCount(); i++) {
				if (Host.DEVICE_BSSID.equals(radar.getChildAt(i).getTag())) {
					radar.getChildAt(i).performClick();
				}
			}
		} else if (activity instanceof TestWifiActivity) {
			// types the device's password; the phone then joins the network the app enabled
			((EditText) activity.findViewById(R.id.wifi_pwd_cpet)).setText("12345678");
			activity.findViewById(R.id.wifi_con_btn).performClick();
			Host.joinEnabledNetwork(activity.getApplication());
			settle();
		} else if (activity instanceof BaseActivity) {
			settle();
			print(save(activity, n, "home"));
			activity.findViewById(R.id.tab2).performClick();
			settle();
			print(save(activity, n, "files"));
			activity.findViewById(R.id.tab3).performClick();
			settle();
			print(save(activity, n, "settings"));
		}
	}

	/** Lets the app's threads and the stand-ins answer, and the screen run a second of its time (scrolls, timers). */
	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowAPI.awaitIdle();
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	static void print(File file) {
		System.out.println("          " + file);
	}

	/** Draws the activity's window into target/screens/NN-Name.png. */
	public static File save(Activity activity, int n) throws Exception {
		return save(activity.getWindow().getDecorView(), String.format("%02d-%s", n, activity.getClass().getSimpleName()));
	}

	/** NN-Name-what.png: the dialog the screen shows, or else the screen. */
	static File save(Activity activity, int n, String what) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		return save(root, String.format("%02d-%s-%s", n, activity.getClass().getSimpleName(), what));
	}

	static File save(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
