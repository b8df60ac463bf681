package com.tornerio.samba.utils;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * 本地文件服务: a small HTTP server at FileUtil.ip:FileUtil.port that streams files of the device
 * (SMB) to players and viewers on the phone. Two URL forms name the file, both with the part of
 * the smb:// URL after "smb://", URL-encoded:
 *   http://ip:port/smb=<encoded "host/share/path">
 *   http://ip:port/<encoded "smb/host/share/path">
 * Range requests (one range) are answered with 206, so players can seek.
 */
public class FileServer extends Thread {

	private static final int BUFFER_SIZE = 64 * 1024;

	@Override
	public void run() {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(FileUtil.ip, FileUtil.port));
		} catch (IOException e) {
			// An earlier FileServer may already serve this port.
			LogUtils.e("FileServer cannot listen on " + FileUtil.ip + ":" + FileUtil.port + ": " + e);
			return;
		}
		LogUtils.i("FileServer listening on " + FileUtil.ip + ":" + FileUtil.port);
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread() {
					@Override
					public void run() {
						handle(socket);
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private void handle(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return;
			}
			String[] request = requestLine.split(" ");
			String method = request[0];
			String range = null;
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String smbPath = toSmbPath(request[1]);
			LogUtils.i("FileServer " + method + " " + smbPath + " range=" + range);
			SmbFile file = smbPath == null ? null : new SmbFile(smbPath);
			if (file == null || !file.isFile()) {
				writeHeader(out, "404 Not Found", null, 0, null);
				out.flush();
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String contentRange = null;
			if (range != null && range.startsWith("bytes=")) {
				String r = range.substring(6);
				if (r.indexOf(',') >= 0) {
					r = r.substring(0, r.indexOf(','));
				}
				String from = r.substring(0, r.indexOf('-')).trim();
				String to = r.substring(r.indexOf('-') + 1).trim();
				if (from.length() == 0) {// 最后 to 个字节
					start = Math.max(0, length - Long.parseLong(to));
				} else {
					start = Long.parseLong(from);
					if (to.length() > 0) {
						end = Math.min(Long.parseLong(to), length - 1);
					}
				}
				if (start >= length || start > end) {
					writeHeader(out, "416 Requested Range Not Satisfiable", null, 0, "bytes */" + length);
					out.flush();
					return;
				}
				contentRange = "bytes " + start + "-" + end + "/" + length;
			}
			String type = FileUtil.getMIMEType(smbPath);
			if (type == null) {
				type = "application/octet-stream";
			}
			writeHeader(out, contentRange == null ? "200 OK" : "206 Partial Content", type, end - start + 1, contentRange);
			if (!"HEAD".equals(method)) {
				copy(file, start, end - start + 1, out);
			}
			out.flush();
		} catch (Exception e) {
			// The player often closes the connection while seeking.
			LogUtils.i("FileServer: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "/smb=host%2Fshare%2Fpath" or "/smb%2Fhost%2Fshare%2Fpath" to "smb://host/share/path";
	 * null for any other path.
	 */
	private String toSmbPath(String target) throws IOException {
		String path = URLDecoder.decode(target, "UTF-8");
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.startsWith("smb=") || path.startsWith("smb/")) {
			return "smb://" + path.substring(4);
		}
		return null;
	}

	private void writeHeader(OutputStream out, String status, String type, long contentLength, String contentRange) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(status).append("\r\n");
		if (type != null) {
			sb.append("Content-Type: ").append(type).append("\r\n");
		}
		sb.append("Content-Length: ").append(contentLength).append("\r\n");
		sb.append("Accept-Ranges: bytes\r\n");
		if (contentRange != null) {
			sb.append("Content-Range: ").append(contentRange).append("\r\n");
		}
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
	}

	private void copy(SmbFile file, long start, long count, OutputStream out) throws IOException {
		InputStream in = new SmbFileInputStream(file);
		try {
			long skipped = 0;
			while (skipped < start) {
				long n = in.skip(start - skipped);
				if (n <= 0) {
					throw new IOException("cannot skip to " + start);
				}
				skipped += n;
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			long left = count;
			while (left > 0) {
				int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
				left -= len;
			}
		} finally {
			in.close();
		}
	}
}
