/*
 * Stands in for the device: the Wi-Fi storage device that the app reaches through its native library
 * (com.syvatec.wifilib.API, libsyvatec_wifi_lib.so). It serves one local folder as the device's /mnt,
 * the system property device.root (default target/device/mnt under the working directory), so the
 * device path /mnt/sda1/x is <device.root>/sda1/x.
 */
package com.tornerio.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.syvatec.wifilib.API;
import com.syvatec.wifilib.ClientListener;
import com.syvatec.wifilib.DeviceListener;

/**
 * Every call returns at once; its callbacks come later, in call order, from the stand-in's own thread,
 * and go to the listener given to NewClient (or NewDevice) with that handle first. No lock is held
 * while a listener runs, so listeners may call back into API. The codes are the ones the app reads:
 * 0 = OK, Fileops 4 = done and 5 = progress, -1 = failure. Device and client handles and fds are
 * positive and never reused while the process lives, also across Deinit/Init.
 */
@Implements(API.class)
public class ShadowAPI {

	private static final int FAIL = -1;
	private static final int DONE = 4;
	private static final int PROGRESS = 5;

	private static final AtomicInteger nextDevice = new AtomicInteger(1);
	private static final AtomicInteger nextClient = new AtomicInteger(1);
	private static final AtomicInteger nextFd = new AtomicInteger(1);
	private static final Map<Integer, DeviceListener> devices = new ConcurrentHashMap<Integer, DeviceListener>();
	private static final Map<Integer, ClientListener> clients = new ConcurrentHashMap<Integer, ClientListener>();
	/** Open files by fd; touched on the stand-in's thread only. */
	private static final Map<Integer, OpenedFile> files = new HashMap<Integer, OpenedFile>();

	private static final Object idleLock = new Object();
	private static int pending = 0;

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "device");
			t.setDaemon(true);
			return t;
		}
	});

	private static class OpenedFile {
		int client;
		RandomAccessFile file;
		boolean write;
		boolean written;
	}

	/**
	 * Robolectric runs this empty body in place of API's own static initializer, so that
	 * initializer's code never runs under this shadow.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** For tests: waits until every call made so far, and every call made by its callbacks, is done. */
	public static void awaitIdle() throws InterruptedException {
		synchronized (idleLock) {
			while (pending > 0) {
				idleLock.wait();
			}
		}
	}

	@Implementation
	protected static boolean Init() {
		return true;
	}

	/** Ends the session: the devices and their clients are forgotten and open files closed; old clients get no more callbacks. */
	@Implementation
	protected static void Deinit() {
		devices.clear();
		clients.clear();
		post(new Runnable() {
			@Override
			public void run() {
				for (OpenedFile opened : files.values()) {
					close(opened);
				}
				files.clear();
			}
		});
	}

	@Implementation
	protected static int NewDevice(DeviceListener listener) {
		int device = nextDevice.getAndIncrement();
		devices.put(device, listener);
		return device;
	}

	@Implementation
	protected static void DeleteDevice(int device) {
		devices.remove(device);
	}

	/** The folder needs no host, user or password: connecting (1), authenticating (2), connected (3). */
	@Implementation
	protected static void Connect(final int device, String host, String user, String password) {
		post(new Runnable() {
			@Override
			public void run() {
				DeviceListener l = devices.get(device);
				if (l != null) {
					l.OnDeviceStatusChanged(device, 1, 0);
					l.OnDeviceStatusChanged(device, 2, 0);
					l.OnDeviceStatusChanged(device, 3, 0);
				}
			}
		});
	}

	/** A client of a device that is gone, deleted or its session ended, gets no callbacks. */
	@Implementation
	protected static int NewClient(int device, ClientListener listener) {
		int client = nextClient.getAndIncrement();
		if (devices.containsKey(device)) {
			clients.put(client, listener);
		}
		return client;
	}

	/** Closes the client's open files and forgets it; its later calls get no callbacks. */
	@Implementation
	protected static void DeleteClient(int device, final int client) {
		post(new Runnable() {
			@Override
			public void run() {
				Integer[] fds = files.keySet().toArray(new Integer[0]);
				for (Integer fd : fds) {
					if (files.get(fd).client == client) {
						close(files.remove(fd));
					}
				}
				clients.remove(client);
			}
		});
	}

	/**
	 * {"path:":<path as requested>,"files:":[{"name":..,"type":1 file / 2 folder,"size":..,"time":<ms>}]},
	 * with the length of that text as the third argument; a path that is no folder gives -1 and "".
	 */
	@Implementation
	protected static void MetaData(final int client, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				int reason = FAIL;
				String meta = "";
				File dir = local(path);
				File[] children = dir == null ? null : dir.listFiles();
				if (children != null) {
					Arrays.sort(children);
					try {
						JSONArray list = new JSONArray();
						for (File f : children) {
							JSONObject entry = new JSONObject();
							entry.put("name", f.getName());
							entry.put("type", f.isDirectory() ? 2 : 1);
							entry.put("size", f.isDirectory() ? 0L : f.length());
							entry.put("time", f.lastModified());
							list.put(entry);
						}
						JSONObject root = new JSONObject();
						root.put("path:", path);
						root.put("files:", list);
						meta = root.toString();
						reason = 0;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientMetadata(client, reason, meta.length(), meta);
				}
			}
		});
	}

	/** mkdir -p: 0 when the folder exists afterwards, -1 otherwise. */
	@Implementation
	protected static void CreateFolder(final int client, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				File dir = local(path);
				int reason = FAIL;
				if (dir != null) {
					dir.mkdirs();
					if (dir.isDirectory()) {
						reason = 0;
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientCreateFolder(client, reason);
				}
			}
		});
	}

	/** Deletes a file or a whole folder: 4 with the number of entries deleted and the path, or -1. */
	@Implementation
	protected static void FileopsDelete(final int client, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				File f = local(path);
				int reason = FAIL;
				int count = 0;
				if (f != null && f.exists()) {
					count = delete(f);
					if (!f.exists()) {
						reason = DONE;
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientFileopsDelete(client, reason, count, path);
				}
			}
		});
	}

	/**
	 * Moves a file or folder to the full path to, replacing what is there: one 4 with the number of
	 * files and their bytes, or -1.
	 */
	@Implementation
	protected static void FileopsMove(final int client, final String from, final String to) {
		post(new Runnable() {
			@Override
			public void run() {
				File src = local(from);
				File dst = local(to);
				int reason = FAIL;
				int count = 0;
				long size = 0;
				if (src != null && dst != null && src.exists()) {
					count = countFiles(src);
					size = bytes(src);
					if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
						reason = DONE;
					} else {
						if (dst.exists()) {
							delete(dst);
						}
						if (src.renameTo(dst)) {
							reason = DONE;
						}
					}
				}
				if (reason != DONE) {
					count = 0;
					size = 0;
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientFileopsMove(client, reason, count, size);
				}
			}
		});
	}

	/**
	 * Copies a file (or folder) to the full path to, replacing it: a 5 with the bytes of each step as it
	 * copies them (one buffer), then 4; or -1.
	 */
	@Implementation
	protected static void FileopsCopy(final int client, final String from, final String to) {
		post(new Runnable() {
			@Override
			public void run() {
				File src = local(from);
				File dst = local(to);
				int count = 0;
				long size = -1;
				if (src != null && dst != null && src.exists()) {
					try {
						count = countFiles(src);
						size = copy(src, dst, client, count);
					} catch (IOException e) {
						e.printStackTrace();
						size = -1;
					}
				}
				ClientListener l = clients.get(client);
				if (l == null) {
					return;
				}
				if (size < 0) {
					l.OnClientFileopsCopy(client, FAIL, 0, 0);
				} else {
					l.OnClientFileopsCopy(client, DONE, count, size);
				}
			}
		});
	}

	/**
	 * "r" opens an existing file, "w" creates it and its folders (it is cut at the offset of the first
	 * write). 0 with a new fd, or -1 with fd -1. The path comes back as the last argument.
	 */
	@Implementation
	protected static void OpenFile(final int client, final String path, final String mode, String resv) {
		post(new Runnable() {
			@Override
			public void run() {
				File f = local(path);
				int reason = FAIL;
				int fd = -1;
				boolean write = "w".equals(mode);
				if (f != null && (write || f.isFile())) {
					try {
						OpenedFile opened = new OpenedFile();
						opened.client = client;
						opened.write = write;
						if (write) {
							File parent = f.getParentFile();
							if (parent != null) {
								parent.mkdirs();
							}
							opened.file = new RandomAccessFile(f, "rw");
						} else {
							opened.file = new RandomAccessFile(f, "r");
						}
						fd = nextFd.getAndIncrement();
						files.put(fd, opened);
						reason = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientOpenFile(client, reason, fd, path);
				}
			}
		});
	}

	/** Closes the fd if it is open; always 0. */
	@Implementation
	protected static void CloseFile(final int client, final int fileId) {
		post(new Runnable() {
			@Override
			public void run() {
				OpenedFile opened = files.remove(fileId);
				if (opened != null) {
					close(opened);
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientCloseFile(client, 0);
				}
			}
		});
	}

	/**
	 * Reads min(length, bytes left) from the file pointer (an offset above 0 moves it there first) into
	 * a new array of that length: 0 and an empty array at the end of the file, -1 and an empty array
	 * on an unknown fd or an error.
	 */
	@Implementation
	protected static void ReadFile(final int client, final int fileId, final long offset, final int length) {
		post(new Runnable() {
			@Override
			public void run() {
				OpenedFile opened = files.get(fileId);
				int reason = FAIL;
				byte[] data = new byte[0];
				if (opened != null) {
					try {
						if (offset > 0) {
							opened.file.seek(offset);
						}
						long left = opened.file.length() - opened.file.getFilePointer();
						int n = (int) Math.max(0, Math.min(length, left));
						data = new byte[n];
						opened.file.readFully(data);
						reason = 0;
					} catch (IOException e) {
						e.printStackTrace();
						data = new byte[0];
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientReadFile(client, reason, data.length, data);
				}
			}
		});
	}

	/**
	 * Writes exactly the given bytes at the file pointer (an offset above 0 moves it there first); the
	 * first write after a "w" open cuts the file at its offset. 0 with the bytes written, or -1.
	 */
	@Implementation
	protected static void WriteFile(final int client, final int fileId, final long offset, final byte[] data) {
		post(new Runnable() {
			@Override
			public void run() {
				OpenedFile opened = files.get(fileId);
				int reason = FAIL;
				int wrote = 0;
				if (opened != null) {
					try {
						if (opened.write && !opened.written) {
							opened.file.setLength(offset);
							opened.file.seek(offset);
							opened.written = true;
						} else if (offset > 0) {
							opened.file.seek(offset);
						}
						opened.file.write(data);
						wrote = data.length;
						reason = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientWriteFile(client, reason, wrote);
				}
			}
		});
	}

	private static void post(final Runnable task) {
		synchronized (idleLock) {
			pending++;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					synchronized (idleLock) {
						pending--;
						if (pending == 0) {
							idleLock.notifyAll();
						}
					}
				}
			}
		});
	}

	/** /mnt/x is <device.root>/x; null for a path outside /mnt. */
	private static File local(String path) {
		if (path == null || !(path.equals("/mnt") || path.startsWith("/mnt/"))) {
			return null;
		}
		String root = System.getProperty("device.root");
		File base = root != null ? new File(root) : new File("target/device/mnt").getAbsoluteFile();
		return new File(base, path.substring("/mnt".length()));
	}

	/** Deletes f and everything under it; returns how many entries went. */
	private static int delete(File f) {
		int count = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				count += delete(c);
			}
		}
		if (f.delete()) {
			count++;
		}
		return count;
	}

	private static int countFiles(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return 1;
		}
		int count = 0;
		for (File c : children) {
			count += countFiles(c);
		}
		return count;
	}

	private static long bytes(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.length();
		}
		long size = 0;
		for (File c : children) {
			size += bytes(c);
		}
		return size;
	}

	/**
	 * Copies a file, or a folder with what it holds, over dst, telling the client of count files each
	 * step's bytes as they are written; returns the bytes copied.
	 */
	private static long copy(File src, File dst, int client, int count) throws IOException {
		if (src.isDirectory()) {
			if (dst.isFile()) {
				dst.delete();
			}
			dst.mkdirs();
			long size = 0;
			File[] children = src.listFiles();
			if (children != null) {
				for (File c : children) {
					size += copy(c, new File(dst, c.getName()), client, count);
				}
			}
			return size;
		}
		if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
			return src.length();
		}
		if (dst.isDirectory()) {
			delete(dst);
		}
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		long size = 0;
		try {
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				size += n;
				ClientListener l = clients.get(client);
				if (l != null) {
					l.OnClientFileopsCopy(client, PROGRESS, count, n);
				}
			}
		} finally {
			closeQuietly(in);
			if (out != null) {
				out.close();
			}
		}
		return size;
	}

	private static void close(OpenedFile opened) {
		try {
			opened.file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
