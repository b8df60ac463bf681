package com.tornerio.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Wi-Fi storage device's CGI web API on 127.0.0.1:8080. The device's state is read
 * from the plain data file stubs/device/state.json and kept in memory: what set_params, control,
 * wifi_join, cancel_connect, pppd_3g, install_plugin and remove_plugin change is what later get_*
 * calls return. Unknown parameters are ignored. The disk list describes the folder that the
 * device-library stand-in serves as /mnt (system property device.root).
 */
public class DeviceWebServer implements HttpHandler {
	private static HttpServer server;
	private static JsonObject state;
	/** Every command the device received, oldest first (get_log.cgi). */
	private static final List<String> log = new ArrayList<String>();
	/** Where a join or a dial ends up: the device reports "setting" or "3ging" once, then this. */
	private static JsonObject pending;

	public static synchronized void start() throws IOException {
		reset();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			server.createContext("/", new DeviceWebServer());
			server.start();
		}
	}

	/** Stops outside the lock: a request being answered waits for it, and stopping waits for that request. */
	public static void stop() {
		HttpServer running;
		synchronized (DeviceWebServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/** Back to the state in the data file. */
	public static synchronized void reset() throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/device/state.json"), "UTF-8");
		try {
			state = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		log.clear();
		pending = null;
	}

	/** The device's current state, for a test to read what the app set. */
	public static synchronized JsonObject state() {
		return state;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
		}
		String body;
		synchronized (DeviceWebServer.class) {
			log.add(path + " " + q);
			body = answer(path.substring(1), q);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "text/plain");
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String answer(String cgi, Map<String, String> q) {
		JsonObject params = state.getAsJsonObject("params");
		JsonObject network = params.getAsJsonObject("wifi_shd").getAsJsonObject("network");
		JsonObject wds = params.getAsJsonObject("wireless").getAsJsonObject("wds");
		if (cgi.equals("get_properties.cgi")) {
			JsonObject props = state.getAsJsonObject("properties");
			return String.valueOf("all".equals(q.get("name")) || "plugin".equals(q.get("name")) ? props.get(q.get("name")) : props);
		} else if (cgi.equals("get_params.cgi")) {
			JsonElement e = params.get(q.get("service"));
			if (e != null && q.get("module") != null) {
				e = e.getAsJsonObject().get(q.get("module"));
			}
			if (e == null) {
				return "{}";
			}
			String reply = e.toString().replace("\"@disks@\"", "\"" + disks() + "\"");
			if ("wifi_shd".equals(q.get("service"))) {
				settle(network);
			}
			return reply;
		} else if (cgi.equals("set_params.cgi")) {
			JsonObject module = params.getAsJsonObject(q.get("service")).getAsJsonObject(q.get("module"));
			for (Map.Entry<String, String> p : q.entrySet()) {
				if (!p.getKey().equals("service") && !p.getKey().equals("module")) {
					module.addProperty(p.getKey(), p.getValue());
				}
			}
			return "{\"error\":0}";
		} else if (cgi.equals("get_status.cgi")) {
			if ("upgrade_status".equals(q.get("status"))) {
				return "\"" + state.getAsJsonObject("status").get("upgrade_status").getAsString() + "\"";
			}
			JsonObject status = state.getAsJsonObject("status").deepCopy();
			status.addProperty("open", params.getAsJsonObject("list_white").getAsJsonObject("flag").get("open").getAsString());
			status.getAsJsonObject("network").add("mode", network.get("mode"));
			status.getAsJsonObject("network").add("status", network.get("status"));
			return status.toString();
		} else if (cgi.equals("control.cgi")) {
			return control(q.get("command"), q.get("param"));
		} else if (cgi.equals("wifi_scan.cgi")) {
			return state.get("wifi_scan").toString();
		} else if (cgi.equals("get_ssid_pw.cgi")) {
			JsonElement pw = state.getAsJsonObject("saved_passwords").get(q.get("bssid"));
			return pw == null ? "" : pw.getAsString();
		} else if (cgi.equals("wifi_join.cgi")) {
			JsonElement real = state.getAsJsonObject("access_points").get(q.get("bssid"));
			boolean ok = real != null && real.getAsString().equals(q.get("key") == null ? "" : q.get("key"));
			for (String k : new String[] { "ssid", "bssid", "key", "channel", "authmode", "encryptype", "rssi" }) {
				if (q.get(k) != null) {
					wds.addProperty(k, q.get(k));
				}
			}
			wds.addProperty("enable", "1");
			network.addProperty("mode", "relay");
			network.addProperty("set_relay_status", "setting");
			pending = new JsonObject();
			pending.addProperty("set_relay_status", ok ? "ok" : "failure");
			pending.addProperty("status", ok ? "ok" : "failure");
			pending.addProperty("now_SSID", ok ? q.get("ssid") : "");
			if (ok) {
				state.getAsJsonObject("saved_passwords").addProperty(q.get("bssid"), q.get("key"));
			}
			return "{\"error\":0}";
		} else if (cgi.equals("cancel_connect.cgi")) {
			pending = null;
			wds.addProperty("enable", "0");
			wds.addProperty("bssid", "");
			network.addProperty("set_relay_status", "failure");
			network.addProperty("status", "failure");
			network.addProperty("now_SSID", "");
			return "{\"error\":0}";
		} else if (cgi.equals("test_internet_connected.cgi")) {
			JsonObject t = new JsonObject();
			t.add("status", network.get("status"));
			t.add("set_relay_status", network.get("set_relay_status"));
			settle(network);
			return t.toString();
		} else if (cgi.equals("pppd_3g.cgi")) {
			JsonObject wan = params.getAsJsonObject("pppd_3g").getAsJsonObject("wan");
			// A default dial keeps the custom settings stored for a later custom dial.
			for (String k : "default".equals(q.get("flag")) ? new String[] { "flag" }
					: new String[] { "flag", "device", "username", "password", "service", "dailnumber", "APN", "PIN" }) {
				if (q.get(k) != null) {
					wan.addProperty(k, q.get(k));
				}
			}
			network.addProperty("mode", "3g");
			network.addProperty("set_ppp_status", "3ging");
			pending = new JsonObject();
			pending.addProperty("set_ppp_status", "ok");
			// A dial always ends as ok here, whatever APN, PIN or credentials were sent, whereas a
			// real modem dial can fail.
			pending.addProperty("status", "ok");
			return "{\"error\":0}";
		} else if (cgi.equals("get_web_list_plugin.cgi")) {
			JsonObject list = new JsonObject();
			list.add("plugin", state.get("web_plugins"));
			return list.toString();
		} else if (cgi.equals("install_plugin.cgi") || cgi.equals("remove_plugin.cgi")) {
			JsonObject plugins = state.getAsJsonObject("properties").getAsJsonObject("plugin");
			String name = q.get("app_name");
			if (name == null || !known(name)) {
				return "{\"error\":1}";
			}
			plugins.addProperty(name, cgi.startsWith("install") ? "1" : "0");
			return "{\"error\":0}";
		} else if (cgi.equals("get_install_plugin_status.cgi")) {
			JsonElement p = state.getAsJsonObject("properties").getAsJsonObject("plugin").get(q.get("app_name"));
			return p != null && p.getAsString().equals("1") ? "install_ok" : "none";
		} else if (cgi.equals("upgrade.cgi")) {
			// The upgrade is marked downloaded at once and firmware_ver stays unchanged. A real
			// device downloads first and reports a new version only after installing it and
			// restarting.
			state.getAsJsonObject("status").addProperty("upgrade_status", "download_completed");
			return "{\"error\":0}";
		} else if (cgi.equals("get_log.cgi")) {
			StringBuilder sb = new StringBuilder();
			for (String line : log) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		} else if (cgi.equals("net_error.html")) {
			return "<html><body><h3>The device is not connected to the internet.</h3>"
					+ "<p>Set up its internet connection from the app's settings.</p></body></html>";
		} else if (cgi.endsWith(".cgi")) {
			return "{\"error\":0}";
		}
		return null;
	}

	static String control(String command, String param) {
		if ("auth".equals(command) && param != null && param.indexOf(',') > 0) {
			String mac = param.substring(param.indexOf(',') + 1);
			boolean block = param.startsWith("block");
			JsonObject black = state.getAsJsonObject("params").getAsJsonObject("list_black");
			for (JsonElement e : state.getAsJsonObject("status").getAsJsonArray("client_count")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("mac").getAsString().equalsIgnoreCase(mac)) {
					c.addProperty("flag", block ? "1" : "0");
					if (block) {
						JsonObject b = new JsonObject();
						b.addProperty("black_admin", "0");
						b.addProperty("black_inter", "0");
						b.addProperty("black_ip", c.get("ip").getAsString());
						b.addProperty("black_mac", mac);
						b.addProperty("black_name", c.get("name").getAsString());
						b.addProperty("black_usb", "0");
						b.addProperty("net_down_speed", "0");
						b.addProperty("net_up_speed", "0");
						black.add(mac.replace(":", "").toUpperCase(), b);
					}
				}
			}
			// A blacklisted device is unblocked whether it is connected now or not.
			if (!block) {
				black.remove(mac.replace(":", "").toUpperCase());
			}
		} else if ("reboot".equals(command)) {
			// A reboot here only sets uptime to "0" and the server keeps answering. A real device
			// that reboots stops answering until it is back up.
			state.getAsJsonObject("status").addProperty("uptime", "0");
		}
		return "{\"error\":0}";
	}

	/** After a status read, a join or dial in progress reaches its end. */
	static void settle(JsonObject network) {
		if (pending != null) {
			for (Map.Entry<String, JsonElement> p : pending.entrySet()) {
				network.add(p.getKey(), p.getValue());
			}
			pending = null;
		}
	}

	static boolean known(String name) {
		for (JsonElement e : state.getAsJsonArray("web_plugins")) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
				return true;
			}
		}
		return state.getAsJsonObject("properties").getAsJsonObject("plugin").has(name);
	}

	/** "part,free,total,label" in KB for each disk folder under device.root, joined by '#'. */
	static String disks() {
		File[] parts = new File(System.getProperty("device.root", "target/device/mnt")).listFiles();
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (File part : parts) {
				if (part.isDirectory()) {
					sb.append(sb.length() == 0 ? "" : "#").append(part.getName()).append(',')
							.append(part.getUsableSpace() / 1024).append(',').append(part.getTotalSpace() / 1024)
							.append(',').append(part.getName());
				}
			}
		}
		return sb.length() == 0 ? "0" : sb.toString();
	}

	static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
