package com.tornerio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.tornerio.ui.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 本地文件工具：文件类型、图标、MIME，打开与分享，文件名检查，JSON读写，
 * 以及在后台执行的本地复制、移动、删除任务（通过local_file_*广播报告进度）。
 */
public class FileUtils {
	private static FileUtils fileUtils;

	/**
	 * 文件分类
	 */
	public static enum FileType {
		App, Img, Vedio, Music, File
	}

	/**
	 * 扩展名（带点、小写）对应的MIME类型
	 */
	public Map<String, String> mmType = new HashMap<String, String>();

	/**
	 * 正在执行的任务，键为任务ID
	 */
	private Map<Integer, ExcuteThread> excuteThreads = new Hashtable<Integer, ExcuteThread>();
	private int excute_id = 0;

	private FileUtils() {
		initMimeType();
	}

	public static synchronized FileUtils instance() {
		if (fileUtils == null) {
			fileUtils = new FileUtils();
		}
		return fileUtils;
	}

	private void initMimeType() {
		mmType.put(".3gp", "video/3gpp");
		mmType.put(".3g2", "video/3gpp2");
		mmType.put(".apk", "application/vnd.android.package-archive");
		mmType.put(".asf", "video/x-ms-asf");
		mmType.put(".avi", "video/x-msvideo");
		mmType.put(".bin", "application/octet-stream");
		mmType.put(".bmp", "image/bmp");
		mmType.put(".c", "text/plain");
		mmType.put(".class", "application/octet-stream");
		mmType.put(".conf", "text/plain");
		mmType.put(".cpp", "text/plain");
		mmType.put(".csv", "text/csv");
		mmType.put(".doc", "application/msword");
		mmType.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		mmType.put(".xls", "application/vnd.ms-excel");
		mmType.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mmType.put(".exe", "application/octet-stream");
		mmType.put(".gif", "image/gif");
		mmType.put(".gtar", "application/x-gtar");
		mmType.put(".gz", "application/x-gzip");
		mmType.put(".h", "text/plain");
		mmType.put(".htm", "text/html");
		mmType.put(".html", "text/html");
		mmType.put(".ico", "image/x-icon");
		mmType.put(".jar", "application/java-archive");
		mmType.put(".java", "text/plain");
		mmType.put(".jpe", "image/jpeg");
		mmType.put(".jpeg", "image/jpeg");
		mmType.put(".jpg", "image/jpeg");
		mmType.put(".js", "application/x-javascript");
		mmType.put(".log", "text/plain");
		mmType.put(".m3u", "audio/x-mpegurl");
		mmType.put(".m4a", "audio/mp4a-latm");
		mmType.put(".m4b", "audio/mp4a-latm");
		mmType.put(".m4p", "audio/mp4a-latm");
		mmType.put(".m4u", "video/vnd.mpegurl");
		mmType.put(".m4v", "video/x-m4v");
		mmType.put(".mid", "audio/midi");
		mmType.put(".midi", "audio/midi");
		mmType.put(".mkv", "video/x-matroska");
		mmType.put(".flv", "video/x-flv");
		mmType.put(".f4v", "video/x-f4v");
		mmType.put(".mov", "video/quicktime");
		mmType.put(".mp2", "audio/x-mpeg");
		mmType.put(".mp3", "audio/x-mpeg");
		mmType.put(".mp4", "video/mp4");
		mmType.put(".mpe", "video/mpeg");
		mmType.put(".mpeg", "video/mpeg");
		mmType.put(".mpg", "video/mpeg");
		mmType.put(".mpg4", "video/mp4");
		mmType.put(".mpga", "audio/mpeg");
		mmType.put(".msg", "application/vnd.ms-outlook");
		mmType.put(".ogg", "audio/ogg");
		mmType.put(".aac", "audio/aac");
		mmType.put(".amr", "audio/amr");
		mmType.put(".ape", "audio/x-ape");
		mmType.put(".flac", "audio/flac");
		mmType.put(".pdf", "application/pdf");
		mmType.put(".png", "image/png");
		mmType.put(".pps", "application/vnd.ms-powerpoint");
		mmType.put(".ppt", "application/vnd.ms-powerpoint");
		mmType.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mmType.put(".prop", "text/plain");
		mmType.put(".rar", "application/x-rar-compressed");
		mmType.put(".rc", "text/plain");
		mmType.put(".rm", "video/vnd.rn-realvideo");
		mmType.put(".rmvb", "video/vnd.rn-realvideo");
		mmType.put(".rtf", "application/rtf");
		mmType.put(".sh", "text/plain");
		mmType.put(".svg", "image/svg+xml");
		mmType.put(".tar", "application/x-tar");
		mmType.put(".tgz", "application/x-compressed");
		mmType.put(".tif", "image/tiff");
		mmType.put(".tiff", "image/tiff");
		mmType.put(".ts", "video/mp2t");
		mmType.put(".txt", "text/plain");
		mmType.put(".vob", "video/mpeg");
		mmType.put(".wav", "audio/x-wav");
		mmType.put(".webm", "video/webm");
		mmType.put(".webp", "image/webp");
		mmType.put(".wma", "audio/x-ms-wma");
		mmType.put(".wmv", "video/x-ms-wmv");
		mmType.put(".wps", "application/vnd.ms-works");
		mmType.put(".xml", "text/xml");
		mmType.put(".z", "application/x-compress");
		mmType.put(".zip", "application/x-zip-compressed");
		mmType.put(".7z", "application/x-7z-compressed");
	}

	/**
	 * 按扩展名取MIME类型，未知扩展名返回null
	 */
	private String getMIMEType(String fileName) {
		String mimeType = null;
		int pointIndex = fileName.lastIndexOf(".");
		if (pointIndex >= 0) {
			mimeType = mmType.get(fileName.substring(pointIndex).toLowerCase());
		}
		return mimeType;
	}

	/**
	 * 按扩展名判断文件类型，无法识别的都算File
	 */
	public FileType getFileType(String fileName) {
		String mimeType = getMIMEType(fileName);
		if (mimeType == null) {
			return FileType.File;
		}
		if ("application/vnd.android.package-archive".equals(mimeType)) {
			return FileType.App;
		} else if (mimeType.startsWith("image/")) {
			return FileType.Img;
		} else if (mimeType.startsWith("video/")) {
			return FileType.Vedio;
		} else if (mimeType.startsWith("audio/")) {
			return FileType.Music;
		}
		return FileType.File;
	}

	/**
	 * 文件图标
	 */
	public int getFileIcon(String fileName, boolean isFile) {
		if (!isFile) {
			return R.drawable.floder_img;
		}
		switch (getFileType(fileName)) {
		case App:
			return R.drawable.app_file;
		case Img:
			return R.drawable.pic_img;
		case Vedio:
			return R.drawable.vedio_pic;
		case Music:
			return R.drawable.music_pic;
		default:
			return R.drawable.unknown;
		}
	}

	/**
	 * 用系统选择框打开文件，没有可打开的应用时返回false
	 */
	public boolean openFile(File file, Context context) {
		String mimeType = getMIMEType(file.getName());
		if (mimeType == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}
		Intent chooser = Intent.createChooser(intent, Utils.getStr(R.string.open_files));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		return true;
	}

	/**
	 * 分享文件
	 */
	public void shareFile(File file, Context context) {
		String mimeType = getMIMEType(file.getName());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType == null ? "*/*" : mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		Intent chooser = Intent.createChooser(intent, Utils.getStr(R.string.share));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * 文件的MD5（小写十六进制）
	 */
	public String getFileMD5String(File file) throws IOException {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
		FileInputStream inputStream = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : messageDigest.digest()) {
			md5.append(Integer.toHexString((b >> 4) & 0x0F)).append(Integer.toHexString(b & 0x0F));
		}
		return md5.toString();
	}

	/**
	 * 把JSON写入输出流并关闭
	 */
	public void saveJsonFile(String json, OutputStream outputStream) {
		try {
			outputStream.write(json.getBytes("UTF-8"));
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读出输入流的全部内容并关闭，读取失败返回null
	 */
	public String input2Str(InputStream inputStream) {
		String str = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
			str = new String(outputStream.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * 检查文件名：文件需带扩展名，且不能包含非法字符
	 */
	public boolean checkCreateFileName(boolean isFile, String fileName) {
		boolean check;
		if (isFile) {
			int pointIndex = fileName.lastIndexOf(".");
			check = pointIndex > 0 && pointIndex < fileName.length();
		} else {
			check = fileName.length() > 0;
		}
		if (check && fileName.matches("^(.*)[\\u005C/:\\u002A\\u003F\"<>'\\u007C\u2019\u2018\u201c\u201d\uff1a\uff1f](.*)$")) {
			check = false;
		}
		return check;
	}

	/**
	 * 同名文件另存时使用的新名称：在扩展名前加上当前毫秒数
	 */
	public String getSameName(String fileName, boolean isFile) {
		int pointIndex = fileName.lastIndexOf(".");
		if (isFile && pointIndex > 0) {
			return fileName.substring(0, pointIndex) + "_" + System.currentTimeMillis() + fileName.substring(pointIndex);
		}
		return fileName + "_" + System.currentTimeMillis();
	}

	/**
	 * 文件与目标目录在同一存储上时可直接重命名（移动）
	 */
	public boolean canRenameTo(File file, String toPath) {
		return getStorageRoot(file.getAbsolutePath()).equals(getStorageRoot(new File(toPath).getAbsolutePath()));
	}

	private String getStorageRoot(String path) {
		String secondPath = Utils.getSecondExtrage();
		if (secondPath != null) {
			for (String root : secondPath.split(":")) {
				if (root.length() > 0 && (path.equals(root) || path.startsWith(root + "/"))) {
					return root;
				}
			}
		}
		String external = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path.equals(external) || path.startsWith(external + "/")) {
			return external;
		}
		return "/";
	}

	/**
	 * 同一存储上移动文件（重命名）
	 */
	public boolean moveFile(File file, String toPath) {
		return file.renameTo(new File(toPath, file.getName()));
	}

	/**
	 * 删除文件或整个目录
	 */
	public void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 路径（或目标路径）是否正被某个任务操作
	 */
	public boolean pathIsExcuted(String path, String toPath) {
		synchronized (excuteThreads) {
			for (ExcuteThread excuteThread : excuteThreads.values()) {
				for (String excutedPath : excuteThread.excutedPaths) {
					if (path.startsWith(excutedPath) || (toPath != null && toPath.startsWith(excutedPath))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 开始复制，返回任务ID
	 */
	public int copyFilesStart(List<File> files, String toPath) {
		return excuteStart(ExcuteThread.COPY, files, toPath);
	}

	/**
	 * 开始移动（跨存储：复制后删除源文件），返回任务ID
	 */
	public int moveFilesStart(List<File> files, String toPath) {
		return excuteStart(ExcuteThread.MOVE, files, toPath);
	}

	/**
	 * 开始删除，返回任务ID
	 */
	public int deleteFilesStart(List<File> files) {
		return excuteStart(ExcuteThread.DELETE, files, null);
	}

	private synchronized int excuteStart(int excuteType, List<File> files, String toPath) {
		excute_id++;
		ExcuteThread excuteThread = new ExcuteThread(excute_id, excuteType, new ArrayList<File>(files), toPath);
		excuteThreads.put(excute_id, excuteThread);
		excuteThread.start();
		return excute_id;
	}

	/**
	 * 停止任务；任务结束时照常发送完成广播
	 */
	public void excuteFilesStop(int excuteID) {
		ExcuteThread excuteThread = excuteThreads.get(excuteID);
		if (excuteThread != null) {
			excuteThread.isRun = false;
		}
	}

	public void allExcuteStop() {
		synchronized (excuteThreads) {
			for (ExcuteThread excuteThread : excuteThreads.values()) {
				excuteThread.isRun = false;
			}
		}
	}

	/**
	 * 一个待处理的文件或目录
	 */
	private static class ExcuteFile {
		File from;
		File to;

		ExcuteFile(File from, File to) {
			this.from = from;
			this.to = to;
		}
	}

	/**
	 * 本地文件任务：先统计大小，再逐个处理，期间发送进度广播，最后发送完成广播
	 */
	private class ExcuteThread extends Thread {
		static final int COPY = 1;
		static final int DELETE = 2;
		static final int MOVE = 3;

		private int excuteID;
		private int excuteType;
		private List<File> files;
		private String toPath;
		volatile boolean isRun = true;
		List<String> excutedPaths = new ArrayList<String>();
		private List<List<ExcuteFile>> excuteFiles = new ArrayList<List<ExcuteFile>>();
		private long allLength, excutedLength;
		private int fileCount;
		private long sendTime = 0;
		private String action, successAction;

		ExcuteThread(int excuteID, int excuteType, List<File> files, String toPath) {
			this.excuteID = excuteID;
			this.excuteType = excuteType;
			this.files = files;
			this.toPath = toPath;
			for (File file : files) {
				excutedPaths.add(file.getAbsolutePath());
				if (toPath != null) {
					excutedPaths.add(new File(toPath, file.getName()).getAbsolutePath());
				}
			}
			switch (excuteType) {
			case COPY:
				action = Constants.BroadCast.LOCAL_FILE_COPY;
				successAction = Constants.BroadCast.LOCAL_FILE_COPY_SUCCESS;
				break;
			case DELETE:
				action = Constants.BroadCast.LOCAL_FILE_DELETE;
				successAction = Constants.BroadCast.LOCAL_FILE_DELETE_SUCCESS;
				break;
			default:
				action = Constants.BroadCast.LOCAL_FILE_MOVE;
				successAction = Constants.BroadCast.LOCAL_FILE_MOVE_SUCCESS;
				break;
			}
		}

		@Override
		public void run() {
			// 统计：目录在子项之前（复制），删除时子项在目录之前
			for (File file : files) {
				List<ExcuteFile> list = new ArrayList<ExcuteFile>();
				cacu(file, toPath == null ? null : new File(toPath, file.getName()), list);
				excuteFiles.add(list);
				sendBroadCast(Constants.BroadCast.LOCAL_FILE_CACULATER, null);
			}
			sendBroadCast(Constants.BroadCast.LOCAL_FILE_CACULATER_SUCCESS, null);
			try {
				for (int i = 0; i < files.size() && isRun; i++) {
					for (ExcuteFile excuteFile : excuteFiles.get(i)) {
						if (!isRun) {
							break;
						}
						if (excuteType == DELETE) {
							if (excuteFile.from.isFile()) {
								excutedLength += excuteFile.from.length();
							}
							excuteFile.from.delete();
						} else if (excuteFile.from.isDirectory()) {
							excuteFile.to.mkdirs();
						} else {
							copyFile(excuteFile);
						}
						sendProgress(excuteFile.from);
					}
					if (excuteType == MOVE && isRun) {
						deleteFile(files.get(i));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			excuteThreads.remove(excuteID);
			LogUtils.i("----local excute end id=" + excuteID + "---excuted=" + excutedLength + "/" + allLength);
			sendBroadCast(successAction, null);
		}

		private void cacu(File file, File to, List<ExcuteFile> list) {
			if (file.isDirectory()) {
				if (excuteType != DELETE) {
					list.add(new ExcuteFile(file, to));
				}
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						cacu(child, to == null ? null : new File(to, child.getName()), list);
					}
				}
				if (excuteType == DELETE) {
					list.add(new ExcuteFile(file, null));
				}
			} else {
				allLength += file.length();
				fileCount++;
				list.add(new ExcuteFile(file, to));
			}
		}

		/**
		 * 复制一个文件；被停止或出错时删除未完成的目标文件
		 */
		private void copyFile(ExcuteFile excuteFile) throws IOException {
			FileInputStream inputStream = null;
			FileOutputStream outputStream = null;
			boolean complete = false;
			try {
				inputStream = new FileInputStream(excuteFile.from);
				outputStream = new FileOutputStream(excuteFile.to);
				byte[] buffer = new byte[64 * 1024];
				int len;
				while (isRun && (len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
					excutedLength += len;
					sendProgress(excuteFile.from);
				}
				complete = isRun;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (!complete) {
					excuteFile.to.delete();
				}
			}
		}

		/**
		 * 进度广播最多每半秒一次
		 */
		private void sendProgress(File file) {
			long now = System.currentTimeMillis();
			if (sendTime != 0 && now - sendTime < 500) {
				return;
			}
			sendTime = now;
			sendBroadCast(action, file);
		}

		private void sendBroadCast(String broadAction, File file) {
			Map<String, String> data = new HashMap<String, String>();
			data.put(Constants.EXCUTED_ID, String.valueOf(excuteID));
			data.put(Constants.CacuFile.ALL_LENGTH, String.valueOf(allLength));
			data.put(Constants.CacuFile.FILE_COUNT, String.valueOf(fileCount));
			data.put(Constants.ExcuteFile.EXCUTED_LENGTH, String.valueOf(excutedLength));
			if (file != null) {
				data.put(Constants.ExcuteFile.FILE_NAME, file.getName());
				data.put(Constants.ExcuteFile.FILE_PATH, file.getAbsolutePath());
			}
			BroadUtils.getBroadUtils().sendBroadCast(broadAction, data);
		}
	}
}
