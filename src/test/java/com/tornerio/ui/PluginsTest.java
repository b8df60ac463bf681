/*
 * Drives the plugin screen against the device's web API held by DeviceWebServer. It checks that
 * the screen's two lists, the offered plugins (AllPluginAdapter) and the installed ones
 * (InstalledAppAdapter), follow installs and removals and stay usable after failed requests. Each
 * test starts from joined(), which joins the device, points the web API at the DHCP server and
 * stores the BSSID. The helpers find a list through the view tree by its adapter's class and build
 * a fresh row through getView to read it. plugins() reads the device's plugin flags straight from
 * the server's JSON state, so assertions cover both what the screen shows and what the device
 * recorded.
 */
package com.tornerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tornerio.Run;
import com.tornerio.adapter.AllPluginAdapter;
import com.tornerio.adapter.InstalledAppAdapter;
import com.tornerio.host.DeviceWebServer;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;

/** The device's plugins: the offered and the installed ones, install and remove, against the device's web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * Set in joined() before every test. It builds the WifiAdmin there and supplies the string
	 * resources that the button texts are compared with.
	 */
	private Application app;

	@Before
	public void joined() throws Exception {
		app = Run.services();
		Run.joinDevice();
		// What BaseActivity does once the phone is on the device: the device is the DHCP server, its BSSID is kept.
		Run.webApiAtDhcpServer();
		// The same connect_bssid key is read back in StartAndConnectTest after a device change, so
		// the screen here sees the phone on the device it joined.
		Utils.shareEdit("connect_bssid", new WifiAdmin(app).getBSSID());
	}

	@Test
	public void installMovesAPluginToInstalledAndRemoveMovesItBack() throws Exception {
		PluginActivity a = Run.start(PluginActivity.class);
		final ListView all = list(a, AllPluginAdapter.class);
		final ListView installed = list(a, InstalledAppAdapter.class);
		// Row 0 of each list is the pull-to-refresh header, so 3 offered rows mean two plugins and
		// 2 installed rows mean one. The wait also requires row 1's already-installed text, so the
		// assertions below run only once the installed state has reached the offered list.
		Run.until("the plugins read", () -> all.getAdapter().getCount() == 3 && installed.getAdapter().getCount() == 2
				&& button(all, 1).getText().toString().equals(app.getString(R.string.already_installed)));
		assertEquals("aria2", rowText(installed, 1, R.id.app_name));
		assertEquals("dlna", rowText(all, 2, R.id.app_name));
		// An installed plugin's button is disabled, so it cannot be installed a second time.
		assertFalse(button(all, 1).isEnabled());
		assertEquals(app.getString(R.string.installed), button(all, 2).getText().toString());

		button(all, 2).performClick();
		// The wait needs both the device's dlna flag at "1" and a third installed row, since
		// either alone would not show that the screen followed the device.
		Run.until("installed", () -> plugins().get("dlna").getAsString().equals("1") && installed.getAdapter().getCount() == 3);
		assertEquals("dlna", rowText(installed, 2, R.id.app_name));
		assertEquals(app.getString(R.string.already_installed), button(all, 2).getText().toString());

		// both removed at once: the first reply moves the second plugin up a row
		installed.getAdapter().getView(1, null, installed).findViewById(R.id.remove_plugin).performClick();
		// Row 2 was built before any reply arrived, so this click is still dlna's. The wait then
		// needs both flags at "0", only the header left, and both offered buttons enabled again.
		installed.getAdapter().getView(2, null, installed).findViewById(R.id.remove_plugin).performClick();
		Run.until("removed", () -> plugins().get("dlna").getAsString().equals("0") && plugins().get("aria2").getAsString().equals("0")
				&& installed.getAdapter().getCount() == 1 && button(all, 1).isEnabled() && button(all, 2).isEnabled());
		assertEquals(app.getString(R.string.installed), button(all, 1).getText().toString());
		assertEquals(app.getString(R.string.installed), button(all, 2).getText().toString());

		// A pull-down reloads the offered plugins.
		DeviceWebServer.state().getAsJsonArray("web_plugins").add(JsonParser.parseString(
				"{\"name\":\"samba\",\"content_chn\":\"Share\",\"content_eng\":\"Share\",\"icon\":\"\",\"url\":\"\",\"version\":\"2.0\",\"author\":\"vendor\"}"));
		((PullToRefreshListView) all.getParent()).autoRefresh();
		// Four rows are the header plus three offered plugins, with the one just added last at row
		// 3.
		Run.until("the new plugin listed", () -> all.getAdapter().getCount() == 4);
		assertEquals("samba", rowText(all, 3, R.id.app_name));
	}

	@Test
	public void aPluginInstalledHereStaysInstalledWhenAnotherIsRemoved() throws Exception {
		PluginActivity a = Run.start(PluginActivity.class);
		final ListView all = list(a, AllPluginAdapter.class);
		final ListView installed = list(a, InstalledAppAdapter.class);
		Run.until("the plugins read", () -> all.getAdapter().getCount() == 3 && installed.getAdapter().getCount() == 2);
		button(all, 2).performClick();
		Run.until("installed", () -> installed.getAdapter().getCount() == 3);
		// Row 1 is aria2, which was installed before the test, while dlna was installed here.
		// Removing aria2 must reset only its own button and leave dlna's showing
		// already-installed.
		installed.getAdapter().getView(1, null, installed).findViewById(R.id.remove_plugin).performClick();
		Run.until("aria2 removed", () -> installed.getAdapter().getCount() == 2);
		assertEquals(app.getString(R.string.installed), button(all, 1).getText().toString());
		assertEquals(app.getString(R.string.already_installed), button(all, 2).getText().toString());
	}

	@Test
	public void failedRequestsLeaveThePluginsUsable() throws Exception {
		// With the server down from the start, the offered page shows a clickable retry message
		// instead of rows.
		DeviceWebServer.stop();
		PluginActivity a = Run.start(PluginActivity.class);
		final ListView all = list(a, AllPluginAdapter.class);
		// The message sits on the page two levels above the list, beside the PullToRefreshListView
		// that wraps it.
		final View allPage = (View) all.getParent().getParent();
		final TextView retry = (TextView) allPage.findViewById(R.id.plugin_messgae);
		Run.until("the error shown", () -> retry.isClickable()
				&& retry.getText().toString().equals(app.getString(R.string.clicktherefreshplugininformation)));

		DeviceWebServer.start();
		retry.performClick();
		final ListView installed = list(a, InstalledAppAdapter.class);
		Run.until("the plugins read", () -> all.getAdapter().getCount() == 3);
		((PullToRefreshListView) installed.getParent()).autoRefresh();
		Run.until("the installed read", () -> installed.getAdapter().getCount() == 2);

		DeviceWebServer.stop();
		button(all, 2).performClick();
		// The button is disabled as soon as the request goes out. Once the request fails it is
		// enabled again with the install text.
		assertFalse(button(all, 2).isEnabled());
		Run.until("the install failed", () -> button(all, 2).isEnabled());
		assertEquals(app.getString(R.string.installed), button(all, 2).getText().toString());
		View row = installed.getAdapter().getView(1, null, installed);
		row.findViewById(R.id.remove_plugin).performClick();
		// A failed removal is reported by a toast made of the plugin name plus unloading_faild.
		// The row stays, leaving the header plus aria2.
		Run.until("the removal failed", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals("aria2" + app.getString(R.string.unloading_faild)));
		assertEquals(2, installed.getAdapter().getCount());

		DeviceWebServer.start();
		button(all, 2).performClick();
		Run.until("installed after all", () -> plugins().get("dlna").getAsString().equals("1"));
		// With the server back, the same button installs dlna and ends disabled.
		assertFalse(button(all, 2).isEnabled());
	}

	/** The page's list whose adapter is of the given class. */
	private static ListView list(PluginActivity a, Class<?> adapter) throws Exception {
		// The pages of viewPage may not hold the list yet, so the search repeats until it succeeds
		// and then runs once more to return the list.
		Run.until("the page shown", () -> find(a.findViewById(R.id.viewPage), adapter) != null);
		return find(a.findViewById(R.id.viewPage), adapter);
	}

	/**
	 * Depth-first search of the view tree for a ListView whose adapter, after unwrapping the
	 * HeaderViewListAdapter that a header adds, is of the given class. It returns null when
	 * nothing matches.
	 */
	private static ListView find(View v, Class<?> adapter) {
		if (v instanceof ListView) {
			ListAdapter la = ((ListView) v).getAdapter();
			if (la instanceof HeaderViewListAdapter) {
				la = ((HeaderViewListAdapter) la).getWrappedAdapter();
			}
			// A ListView whose adapter does not match ends that branch, and its children are not
			// searched.
			return adapter.isInstance(la) ? (ListView) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = find(((ViewGroup) v).getChildAt(i), adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The install button of a row (0 is the pull-to-refresh header). */
	private static Button button(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so the button reflects the
		// adapter's current data rather than a recycled view.
		return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.installed_btn);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static JsonObject plugins() {
		// The per-plugin flags under properties.plugin, which the tests expect to read "1" after
		// an install and "0" after a removal.
		return DeviceWebServer.state().getAsJsonObject("properties").getAsJsonObject("plugin");
	}
}
