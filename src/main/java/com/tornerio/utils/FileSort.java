/*
 * Orders files for a file-browser listing: directories always come before plain files, and each
 * group is sorted by name, size, modification time or extension according to one of the SORT_ byte
 * codes. getArrayList splits its input with filterDic and filterFile, sorts both parts and joins
 * them with connectList. The FileInfo methods apply the same folders-first, name-only ordering to
 * FileInfo objects. Name ordering uses a Collator for Locale.CHINA, and getFileSize, getFileTime
 * and getFileType format single files for display.
 */
package com.tornerio.utils;

import com.tornerio.vo.FileInfo;

import java.io.File;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileSort {
	public static final byte SORT_TITLE = 0;
	public static final byte SORT_SIZE = 1;
	public static final byte SORT_TIME = 2;
	public static final byte SORT_TYPE = 3;

	// 以一定方式进行排列
	public static List<File> getArrayList(File fileAddr, byte sortTypt) {
		// The directory is listed twice, once by each filter, so addr must be a readable
		// directory: listFiles returns null otherwise, and the filters read its length.
		List<File> listDic = filterDic(fileAddr);
		List<File> listFile = filterFile(fileAddr);
		List<File> fileAll;

		// SORT_SIZE and SORT_TYPE still order directories by name, and SORT_TIME orders both
		// groups by time. An unknown code keeps the listing order within each group.
		switch (sortTypt) {
		case SORT_TITLE:
			listDic = sortTitleFile(listDic);
			listFile = sortTitleFile(listFile);
			break;
		case SORT_SIZE:
			listDic = sortTitleFile(listDic);
			listFile = sortSizeFile(listFile);
			break;
		case SORT_TIME:
			listDic = sortTimeFile(listDic);
			listFile = sortTimeFile(listFile);
			break;
		case SORT_TYPE:
			listDic = sortTitleFile(listDic);
			listFile = sortTypeFile(listFile);
			break;
		default:
			break;
		}
		fileAll = connectList(listDic, listFile);
		return fileAll;
	}

	// 以一定方式进行排列
		public static List<File> getArrayList(List<File> temp_files, byte sortTypt) {
			// Works like the File overload but splits a given list, so files from several
			// directories can be ordered together without listing anything.
			List<File> listDic = filterDic(temp_files);
			List<File> listFile = filterFile(temp_files);
			List<File> fileAll;

			switch (sortTypt) {
			case SORT_TITLE:
				listDic = sortTitleFile(listDic);
				listFile = sortTitleFile(listFile);
				break;
			case SORT_SIZE:
				listDic = sortTitleFile(listDic);
				listFile = sortSizeFile(listFile);
				break;
			case SORT_TIME:
				listDic = sortTimeFile(listDic);
				listFile = sortTimeFile(listFile);
				break;
			case SORT_TYPE:
				listDic = sortTitleFile(listDic);
				listFile = sortTypeFile(listFile);
				break;
			default:
				break;
			}
			fileAll = connectList(listDic, listFile);
			return fileAll;
		}
	// 链接两个链表
	public static List<File> connectList(List<File> list1, List<File> list2) {
		List<File> list = new ArrayList<File>();
		for (int i = 0; i < list1.size(); i++) {
			list.add(list1.get(i));
		}
		for (int i = 0; i < list2.size(); i++) {
			list.add(list2.get(i));
		}
		return list;
	}

	// 过滤出目录
	public static List<File> filterDic(File addr) {
		List<File> list = new ArrayList<File>();
		File[] dic = addr.listFiles();
		for (int i = 0; i < dic.length; i++) {
			if (dic[i].isDirectory()) {
				list.add(dic[i]);
			}
		}
		return list;
	}

	// 过滤出目录
		public static List<File> filterDic(List<File> temps) {
			List<File> list = new ArrayList<File>();
			for (File temp:temps) {
				if (temp.isDirectory()) {
					list.add(temp);
				}
			}
			return list;
		}
	// 过滤出文件
	public static List<File> filterFile(File addr) {
		List<File> list = new ArrayList<File>();
		File[] dic = addr.listFiles();
		for (int i = 0; i < dic.length; i++) {
			if (!dic[i].isDirectory()) {
				list.add(dic[i]);
			}
		}
		return list;
	}

	// 过滤出文件
	public static List<File> filterFile(List<File> temps) {
		List<File> list = new ArrayList<File>();
		for (File temp:temps) {
			if (!temp.isDirectory()) {
				list.add(temp);
			}
		}
		return list;
	}
	// 文件名排序
	public static List<File> sortTitleFile(List<File> file) {
		// Sorts the names alone, then rebuilds the list by scanning, for each sorted name, every
		// file with that name. The work grows with the square of the list size, and the input list
		// is left unchanged.
		List<String> name = new ArrayList<String>();

		for (int i = 0; i < file.size(); i++) {
			name.add(file.get(i).getName());
		}

		// The Locale.CHINA collator orders names by that locale's collation rules rather than by
		// raw char codes.
		Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(name, collator);
		List<File> newFile = new ArrayList<File>();
		for (int i = 0; i < name.size(); i++) {
			String name1 = name.get(i);
			for (int j = 0; j < file.size(); j++) {
				String name2 = file.get(j).getName();
				if (name1.equals(name2)) {
					newFile.add(file.get(j));
				}
			}
		}
		return newFile;
	}
	/**
	 * 文件名排序
	 * @param file
	 * @return
	 */
	public static List<FileInfo> sortTitleFile_fileInfo(List<FileInfo> file) {
		List<String> name = new ArrayList<String>();

		for (int i = 0; i < file.size(); i++) {
			name.add(file.get(i).getFileName());
		}

		Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(name, collator);
		List<FileInfo> newFile = new ArrayList<FileInfo>();
		for (int i = 0; i < name.size(); i++) {
			String name1 = name.get(i);
			for (int j = 0; j < file.size(); j++) {
				String name2 = file.get(j).getFileName();
				if (name1.equals(name2)) {
					newFile.add(file.get(j));
				}
			}
		}
		return newFile;
	}
	
	
	// 文件大小排序
	public static List<File> sortSizeFile(List<File> file) {

		// Exchange sort done in place, so the given list itself is reordered ascending: each later
		// element smaller than position i is swapped into it. For example, sizes 30, 10, 20 become
		// 10, 30, 20 on the first pass and 10, 20, 30 on the second.
		for (int i = 0; i < file.size(); i++) {
			for (int j = i + 1; j < file.size(); j++) {
				long size1 = file.get(i).length();
				long size2 = file.get(j).length();
				if (size1 > size2) {
					File temp = file.get(i);
					file.set(i, file.get(j));
					file.set(j, temp);
				}
			}
		}
		return file;
	}

	// 文件时间排序
	public static List<File> sortTimeFile(List<File> file) {

		// The same exchange sort keyed on lastModified, so the oldest file comes first and the
		// input list itself is reordered.
		for (int i = 0; i < file.size(); i++) {
			for (int j = i + 1; j < file.size(); j++) {
				long size1 = file.get(i).lastModified();
				long size2 = file.get(j).lastModified();
				if (size1 > size2) {
					File temp = file.get(i);
					file.set(i, file.get(j));
					file.set(j, temp);
				}
			}
		}
		return file;
	}

	// 文件类型排序
	public static List<File> sortTypeFile(List<File> file) {
		// Groups files by extension in the order each extension first appears, and sorts each
		// group by name. For example, b.txt, a.jpg, c.txt gives b.txt, c.txt, a.jpg.
		List<File> allList = new ArrayList<File>();
		List<String> Type = new ArrayList<String>();
		for (int i = 0; i < file.size(); i++) {
			String NameType = getFileType(file.get(i));
			// Type records the extensions already grouped, so later files with the same extension
			// do not start a second group.
			if (!isExistsType(NameType, Type)) {
				Type.add(NameType);
				List<File> SameType = new ArrayList<File>();
				for (int j = 0; j < file.size(); j++) {
					String NameType_1 = getFileType(file.get(j));
					if (NameType_1.equals(NameType)) {
						SameType.add(file.get(j));
					}
				}
				SameType = sortTitleFile(SameType);
				for (int j = 0; j < SameType.size(); j++) {
					allList.add(SameType.get(j));
				}

			}
		}
		return allList;
	}

	// 获取文件大小
	public static String getFileSize(File file) {
		// Picks the unit with thresholds of 1024 and 1048576 bytes, and the ###.## pattern keeps
		// at most two decimals with no trailing zeros. For example, 1536 bytes gives 1.5KB, and
		// 500 gives 500 followed by the byte label.
		double size = file.length();
		DecimalFormat df = new DecimalFormat("###.##");
		String file_size = "";
		if (size < 1024) {
			file_size = df.format(size) + "字节";
		} else if (size < 1048576) {
			file_size = df.format(size / 1024) + "KB";
		} else if (size < 1073741824) {
			file_size = df.format(size / 1048576) + "MB";
		} else if (size < 0L) {
			file_size = df.format(size / 1073741824L) + "GB";
		} else {
			file_size = "文件超大";
		}
		return file_size;
	}

	public static String getFileTime(File file) {
		long modifiedTime = file.lastModified();
		// SimpleDateFormat formats the timestamp in the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		Date date = new Date(modifiedTime);
		return formatter.format(date);
	}

	public static String getFileType(File file) {
		String type = "";
		String name = file.getName();
		// The scan runs from the end, so only the text after the last dot counts; for example,
		// archive.tar.gz gives gz, and a name without a dot gives an empty type.
		for (int i = name.length() - 1; i >= 0; i--) {
			if (name.charAt(i) == '.') {
				type = name.substring(i + 1, name.length());
				break;
			}
		}
		return type;
	}

	public static boolean isExistsType(String Type, List<String> listType) {
		for (int i = 0; i < listType.size(); i++) {
			if (Type.equals(listType.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 根据文件名进行排序
	 * @param file
	 * @return 文件类型fileInfo list :将所有的目录放在前面，所有文件放在目录后面
	 * 已经经过排序的
	 */
	public static List<FileInfo> sortFileInfo(FileInfo[] file){
		// A null array returns null rather than an empty list.
		if(file!=null){
			List<FileInfo> floders=new ArrayList<FileInfo>();
			List<FileInfo> files=new ArrayList<FileInfo>();
			List<FileInfo> allFiles=new ArrayList<FileInfo>();
			List<String> floderNames=new ArrayList<String>();
			List<String> fileNames=new ArrayList<String>();
			for(int i=0;i<file.length;i++){
				// Entries for which isFile is false go into the folder group, which is placed
				// ahead of the files.
				if(file[i].isFile()){
					files.add(file[i]);
					fileNames.add(file[i].getFileName());
				}else{
					floders.add(file[i]);
					floderNames.add(file[i].getFileName());
				}
			}
			Collator collator = Collator.getInstance(Locale.CHINA);
			Collections.sort(fileNames, collator);// 按照中文排序
			files=sortNames(fileNames, files);
			Collections.sort(floderNames, collator);// 按照中文排序
			floders=sortNames(floderNames, floders);
			allFiles.addAll(floders);
			allFiles.addAll(files);
			return allFiles;
		}
		return null;
	}
	/**
	 * 将string中的fileName与fileinfo中的fileName比对，对文件进行重新排序
	 * @param names
	 * @param fileInfos
	 * @return
	 */
	private static List<FileInfo>sortNames(List<String> names,List<FileInfo> fileInfos){
		// Appends, for each name in sorted order, every FileInfo with that name; null arguments
		// return null.
		List<FileInfo> infos=null;
		if(names!=null && fileInfos!=null){
			infos=new ArrayList<FileInfo>();
			for(String name:names){
				for(FileInfo info:fileInfos){
					if(name.equals(info.getFileName())){
						infos.add(info);
					}
				}
			}
		}
		return infos;
	}

	public static List<FileInfo> sortFileInfo(List<FileInfo> files) {
		// The list is copied into an array so that the array overload can do the sorting.
		FileInfo[]infos=new FileInfo[files.size()];
		for(int i=0;i<files.size();i++){
			infos[i]=files.get(i);
		}
		return sortFileInfo(infos);
	}
	
	
	
}
