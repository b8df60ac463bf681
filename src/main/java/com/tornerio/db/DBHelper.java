/*
 * Defines the SQLite schema of the local database: nested classes hold column-name strings,
 * onCreate builds five tables when the database file is new, and onUpgrade rebuilds only the
 * local_wifi table. SQLiteOpenHelper chooses between them by comparing the stored schema version
 * with VERSION, so the create statements matter only for fresh installs.
 */
package com.tornerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "neatc.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate
	 * runs only when no database exists yet.
	 */
	private static final int VERSION = 2;
	
	/**
	 * Shared by the create statement and the drop in onUpgrade, so both always refer to the same
	 * table.
	 */
	public final static String LOCAL_WIFI_TAB = "local_wifi";
	
	/**
	 * Column names of local_wifi; _ID is written in upper case here, which SQLite accepts because
	 * column names are not case-sensitive.
	 */
	public static class Local_Wifi {
		public static String _ID = "_ID";
		public static String SSID = "ssid";
		public static String Mac = "mac";
		public static String Pwd = "pwd";
		public static String Remember_Pwd = "remember_pwd";
		public static String Auto_Login = "auto_login";
	}
	
	/**
	 * Column names of transfer_info; the table also has trnsferName and currentName columns that
	 * are spelled only inside the create statement.
	 */
	public static class TransferInfo {
		public static String _ID = "_id";
		public static String FileCount = "fileCount";
		public static String TransferID = "transferID";
		public static String FromPath = "fromPath";
		public static String ToPath = "toPath";
		public static String TransferType = "transferType";
		public static String AllLength = "allLength";
		public static String TransferLength = "transferLength";
		public static String CurrentLength = "currentLength";
		public static String Time = "time";
		public static String StartTime = "startTime";
		public static String Status = "status";
		public static String FileType = "fileType";
		public static String TransferStatus = "transferStatus";
		public static String IsSame = "isSame";
		public static String Mac = "mac";
		
	}
	
	public static class ExcuteInfo {
		public static String _ID = "_id";
		public static String ExcuteID = "excuteID";
		public static String ExcuteType = "excuteType";
		public static String FromPath = "fromPath";
		public static String ToPath = "toPath";
		
		public static String Mac = "mac";
	}
	
	public static class BackUp {
		public static String _ID = "_id";
		public static String IsBackUp = "isBackup";
		public static String BackUpName = "backUpName";
		public static String BackUpPath = "backUpPath";
		
		public static String Mac = "mac";
	}
	public static class BackUpFileInfo {
		public static String _ID = "_id";
		public static String ParentFileName = "parentFileName";
		public static String LastTime = "lastTime";
		public static String FileMd5 = "fileMd5";
		public static String IsFile = "isFile";
		public static String FilePath = "filePath";
		
		public static String Mac = "mac";
	}
	
	/**
	 * A null cursor factory makes queries return the default cursor type.
	 */
	public DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Remember_Pwd and Auto_Login are integer flags defaulting to 0, and mac is not null, so an
	 * insert lacking a mac value fails with a constraint error.
	 */
	private static final String CREATE_LOCAL_WIFI = "create table " + LOCAL_WIFI_TAB + "(" + 
		Local_Wifi._ID +" integer primary key autoincrement," + 
		Local_Wifi.SSID + " varchar(100)," + 
		Local_Wifi.Mac + " varchar(100) not null," +
		Local_Wifi.Pwd + " varchar(100)," + 
		Local_Wifi.Remember_Pwd + " integer default 0 not null," + 
		Local_Wifi.Auto_Login + " integer default 0 not null" + 
		")";

	@Override
	public void onCreate(SQLiteDatabase db) {
       db.execSQL(CREATE_LOCAL_WIFI);
       
      // Columns typed long get NUMERIC affinity in SQLite, since the type name contains no INT,
      // yet whole numbers are still stored as integers; fromPath, toPath and trnsferName are not
      // null.
      String sql = "create table transfer_info(" +
       		""+TransferInfo._ID + " integer primary key autoincrement," +
       		TransferInfo.TransferID + " long," +
       		TransferInfo.Mac + " varchar(100)," +
       		TransferInfo.FromPath + " varchar(500) not null," +
       		TransferInfo.ToPath + " varchar(500) not null," +
       		TransferInfo.TransferType + " int," +
       		TransferInfo.AllLength+ " long," +
       		TransferInfo.TransferLength+ " long," +
       		TransferInfo.FileCount+ " long," +
       		TransferInfo.CurrentLength+ " long," +
       		"trnsferName varchar(200) not null," +
       		"currentName varchar(200)," +
       		TransferInfo.Time+ " long," +
       		TransferInfo.StartTime +" long," +
       		TransferInfo.Status+ " int," +
       		TransferInfo.FileType+ " int," +
       		TransferInfo.TransferStatus+ " int," +
       		TransferInfo.IsSame+ " int)";
		// SQLiteOpenHelper runs onCreate inside one transaction, so if any of these statements
		// throws, none of the tables is kept.
		db.execSQL(sql);
       
       
      sql = "create table excute_info(" +
       		""+ExcuteInfo._ID + " integer primary key autoincrement," +
        		ExcuteInfo.ExcuteID + " int," +
        		ExcuteInfo.Mac + " varchar(100)," +
        		ExcuteInfo.ExcuteType + " int," +
        		ExcuteInfo.FromPath + " varchar(500)," +
        		ExcuteInfo.ToPath + " varchar(500)" +
        		")";
       db.execSQL(sql);
       
       
       
       sql = "create table backup(" +
       		""+BackUp._ID + " integer primary key autoincrement," +
       		BackUp.IsBackUp + " int," +
        		BackUp.BackUpName + " varchar(500)," +
        		BackUp.BackUpPath + " varchar(1000)," +
        		BackUp.Mac + " varchar(100)" +
        		")";
       db.execSQL(sql);
       
       
      sql = "create table backup_file_info("
     			+BackUpFileInfo._ID + " integer primary key autoincrement,"
     			+ BackUpFileInfo.ParentFileName + " varchar(500),"
     			+BackUpFileInfo.LastTime +" long,"
     			+BackUpFileInfo.FileMd5 + " varchar(50),"
     			+BackUpFileInfo.IsFile + " int,"
     			+BackUpFileInfo.FilePath + " varchar(1000),"
     			+BackUpFileInfo.Mac + " varchar(100)"
     			+")";
      db.execSQL(sql);
    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only local_wifi is dropped and recreated, losing its saved rows, whatever oldVersion and
		// newVersion are; the other four tables keep their data and columns.
		String sql = "drop table if exists " + LOCAL_WIFI_TAB + ";";
		db.execSQL(sql);
		db.execSQL(CREATE_LOCAL_WIFI);
	}

}
