/*
 * Holds the app's shared keys, broadcast action names, storage paths and device CGI endpoints as
 * static members of nested classes. Most are compile-time literals, but a few values are computed
 * once when the class loads. The CGI_URL endpoints are mutable statics that setIP rewrites
 * together. Path helpers join either the external-storage save folder or a caller-given device
 * address with the phone's device id and a fixed suffix. Nested classes that extend Start or
 * CacuFile only reuse their parent's constants.
 */
package com.tornerio.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tornerio.vo.UpdateInfo;

import java.util.Hashtable;
import java.util.Map;

public class Constants {
	public static final String APP_TO_FW_VERSION = "A6&A7";
	public static final String FW_VERSION_URL = "http://www.vendor.example/wifi/I370/FW/version.txt";
	public static final String FW_DOWN_URL = "http://www.vendor.example/wifi/I370/FW/WiFi_FW_I370(V1.0.0.1).bin";
	public static final String APK_VERSION_URL = "http://www.vendor.example/wifi/I370/APK/version.txt";
	/**
	 * Computed once from Utils.getApkVersion() when Constants is first loaded. It does not change
	 * afterwards, even though it is not a literal.
	 */
	public static final String APK_VERSON = Utils.getApkVersion();
	/**
	 * Both paths are built from the external storage directory at class load, so a later change in
	 * that directory is not reflected here. APK_DOWN_FILEPATH lies inside the SAVE_PATH folder.
	 */
	public static final String APK_DOWN_FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vendor/vendor.apk";
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vendor";
	public static final String EXCUTED_ID = "excuted_id";
	/**
	 * Shared mutable map keyed by a long. Hashtable synchronizes each single call and rejects null
	 * keys and null values with a NullPointerException.
	 */
	public static Map<Long, UpdateInfo> update = new Hashtable<Long, UpdateInfo>();
	public static final String ALL_PLUGIN = "http://www.vendor.example/wifi/I370/plugin.txt";
	public static final String TRANSFER_INFO = "transfer_info";
	public static final String TAG = "info";
	public static final String FILE_EXCUTE_INFO = "file_excute_info";
	
	
	/**
	 * Example: with device id D, the result is SAVE_PATH followed by "/D_contact.txt". The local
	 * and device variants differ only in the leading folder.
	 */
	public static String getContactPath(Context context) {
		return SAVE_PATH + "/" + appendName(context, "_contact.txt");
	}
	/**
	 * The caller's address is used exactly as given, so a trailing slash in it produces a doubled
	 * slash in the path.
	 */
	public static String getDeviceContactPath(Context context, String SambaLocalDeviceAddr) {
		return SambaLocalDeviceAddr + "/" + appendName(context, "_contact.txt");
	}
	
	/**
	 * Every path helper goes through here, so all file names share the device-id prefix. The id is
	 * concatenated straight from getDeviceId with no fallback, so a null id becomes the text
	 * "null".
	 */
	public static String appendName(Context context, String append) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() + append;
	}
	
	/**
	 * The _dec and plain suffixes keep two files of each kind side by side in the same folder.
	 */
	public static String getContactsDecyptPath(Context context) {
		return SAVE_PATH + "/" + appendName(context, "_contact_dec.txt");
	}
	
	public static String getSMSDecyptPath(Context context) {
		return SAVE_PATH + "/" + appendName(context, "_sms_dec.txt");
	}
	
	public static String getDeviceSMSPath(Context context, String SambaLocalDeviceAddr) {
		return SambaLocalDeviceAddr + "/" + appendName(context, "_sms.txt");
	}
	
	public static String getSMSPath(Context context) {
		return SAVE_PATH + "/" + appendName(context, "_sms.txt");
	}
	
	
	/**
	 * These are intent action names sent and registered through BroadUtils. Receivers match on the
	 * string value, not the constant's name, so constants with equal values are interchangeable
	 * and a changed value stops delivery between old and new code.
	 */
	public static class BroadCast {
		public static final String LOCAL_FILE_CACULATER = "local_file_caculater";
		public static final String LOCAL_FILE_CACULATER_SUCCESS = "local_file_caculater_success";
		public static final String LOCAL_FILE_COPY = "local_file_copy";
		public static final String LOCAL_FILE_COPY_SUCCESS = "local_file_copy_success";
		public static final String LOCAL_FILE_DELETE = "local_file_delete";
		public static final String LOCAL_FILE_DELETE_SUCCESS = "local_file_delete_success";
		
		public static final String LOCAL_FILE_MOVE = "local_file_move";
		public static final String LOCAL_FILE_MOVE_SUCCESS = "local_file_move_success";
		
		public static final String DEVICE_FILE_CACULATER = "device_file_caculater";
		public static final String DEVICE_FILE_CACULATER_SUCCESS = "device_file_caculater_success";
		public static final String DEVICE_FILE_COPY = "device_file_copy";
		public static final String DEVICE_FILE_COPY_SUCESS = "device_file_copy_sucess";
		public static final String DEVICE_FILE_DELETE = "device_file_delete";
		public static final String DEVICE_FILE_DELETE_SUCESS = "device_file_delete_sucess";
		
		public static final String DEVICE_FILE_DELETE_FAILD = "device_file_delete_faild";
		public static final String DEVICE_FILE_COPY_FAILD = "device_file_copy_faild";
		public static final String LOCAL_FILE_WRITE_FAILD = "local_file_write_faild";
		public static final String DEVICE_FILE_WRITE_FAILD = "device_file_write_faild";
		public static final String LOCAL_FILE_UNEXISTS = "local_file_unexists";
		public static final String LOCAL_FILE_EXISTS = "local_file_exists";
		public static final String DEVICE_FILE_UNEXISTS = "device_file_unexists";
		public static final String DEVICE_FILE_EXISTS = "device_file_exists";
		public static final String DEVICE_FILE_WRITE_STOP = "device_file_write_stop";
		public static final String DEVICE_FILE_WRITE_END = "device_file_write_end";
		
		
		public static final String LOCAL_FILE_WRITE_STOP = "local_file_write_stop";
		public static final String LOCAL_FILE_WRITE_END = "local_file_write_end";
		
		/**
		 * Name and value differ here: the value carries an extra "storage" word, and only the
		 * value is matched.
		 */
		public static final String LOCAL_SPACE_NOT_ENOUGH = "local_storage_space_not_enough";
		public static final String DEVICE_SPACE_NOT_ENOUGH = "device_storage_space_not_enough";
		
		
		public static final String DOWN_FILE ="down_file";
		public static final String UPDATE_FILE = "update_file";
		public static final String ADD_NEW_PLUGIN = "add_new_plugin";
		public static final String REMOVE_PLUGIN = "remove_plugin";
		
		
		public static final String DEVICE_FILE_OPEN = "device_file_open";
		
		public static final String LOCAL_FILE_UPLOAD_CACULATER = "local_file_upload_caculater";
		public static final String LOCAL_FILE_UPLOAD_CACULATER_SUCCESS = "local_file_upload_caculater_success";
		public static final String EXCUTED_UPLOAD_ING = "excuted_upload_ing";
		
		public static final String DEVICE_FILE_DOWNLAND_CACULATER = "device_file_downland_caculater";
		public static final String DEVICE_FILE_DOWNLAND_CACULATER_SUCCESS = "device_file_downland_caculater_success";
		
		public static final String DEVICE_FILE_MOVE_SUCESS = "device_file_move_sucess";
		public static final String DEVICE_FILE_MOVE = "device_file_move";
		public static final String DEVICE_FILE_MOVE_FAILD = "device_file_move_faild";
		

		public static final String EXCUTE_DOWNLAND = "excute_downland";
		public static final String EXCUTE_DOWNLAND_FAILD = "excute_downland_faild";
		public static final String EXCUTE_DOWNLAND_ING = "excute_downland_ing";
		
		public static final String DEVICE_FILE_WRITE = "device_file_write";
		public static final String LOCAL_FILE_WRITE = "local_file_write";
		
		public static final String EXCUTE_UPLOAD = "excute_upload";
		public static final String EXCUTE_UPLOAD_FAILD = "excute_upload_faild";
		
		public static final String STOP_TASK = "stop_task";
		
		public static final String RECONNECT = "reconnect";
		/**
		 * Unlike the others, this value is the platform's shutdown broadcast action, so a receiver
		 * on it hears the system event rather than an app message.
		 */
		public static final String SHOW_DOWN = "android.intent.action.ACTION_SHUTDOWN";
		public static final String CONNECT_DEVICE = "connect_device";
		public static final String UN_CONNECT_DEVICE = "un_connect_device";
		
		public static final String ADD_TRANSFER = "add_transfer";
		public static final String REMOVE_TRANSFER = "remove_transfer";
		
		/**
		 * Has the same value as Service.LIST_BLACK, so both constants produce an identical string.
		 */
		public static final String LIST_BLACK = "list_black";
	}
	
	public static class ShareprefenceKey {
		public static final String APP_UPGRADE_NO_REMIND = "app_upgrade_no_remind";
		public static final String FIR_UPGRADE_NO_REMIND = "fir_upgrade_no_remind";
		public static final String SHAREP_IS_PASS_ONE_WEEK = "sharep_is_pass_one_week";
		public static final String CONNECT_BSSID = "connect_bssid";
		public static final String FIRST = "First";
		public static final String SHAREP_RECORD_DELETE_TIME = "shareprecorddeletetime";
	}
	
	
	public static class CGI_URL {
		/**
		 * A fixed lookup address that setIP never changes, unlike the fields below it.
		 */
		public final static String LOCAL_ADDRESS = "http://pv.sohu.com/cityjson";
		public final static String PORT = "8080";
		/**
		 * This must stay declared above the URL fields. Their initializers read it by simple name,
		 * which Java rejects as a forward reference, so the first endpoint values are built from
		 * this default.
		 */
		private static String IP = "192.168.10.1";
		public static String ERROR_HTML = "http://" + IP +  ":" + PORT + "/net_error.html";
		
		public static String GET_PROPERTITES_CGI="http://" + IP +  ":" + PORT + "/get_properties.cgi";
		public static String GET_STATUS_CGI = "http://" + IP +  ":" + PORT + "/get_status.cgi";
		public static String GET_LOG_CGI = "http://" + IP +  ":" + PORT + "/get_log.cgi";
		public static String SET_PARAMS_CGI = "http://" + IP +  ":" + PORT + "/set_params.cgi";
		public static String GET_PARAMS_CGI = "http://" + IP +  ":" + PORT + "/get_params.cgi";
		public static String CONTROL_CGI = "http://" + IP +  ":" + PORT + "/control.cgi";
		public static String SET_PASSWORD_CGI = "http://" + IP +  ":" + PORT + "/set_password.cgi";
		public static String BACK_UP_CGI = "http://" + IP +  ":" + PORT + "/backup.cgi";
		public static String RESTORE_CGI = "http://" + IP +  ":" + PORT + "/restore.cgi";
		public static String RESTORE_FACTORY_CGI = "http://" + IP +  ":" + PORT + "/restore_factory.cgi";
		public static String UPGRADE_CGI = "http://" + IP +  ":" + PORT + "/upgrade.cgi";
		public static String WIFI_SCAN_CGI = "http://" + IP +  ":" + PORT + "/wifi_scan.cgi";
		public static String WIFI_JOIN_CGI = "http://" + IP +  ":" + PORT + "/wifi_join.cgi";
		public static String TEST_INTERNET_CONNECTED_CGI = "http://" + IP +  ":" + PORT + "/test_internet_connected.cgi";
		public static String GET_WEB_LIST_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/get_web_list_plugin.cgi";
		public static String INSTALL_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/install_plugin.cgi";
		public static String CANCEL_PLUGIN_DOWNLOAD_CGI = "http://" + IP +  ":" + PORT + "/cancel_plugin_download.cgi";
		public static String GET_INSTALL_PLUGIN_STATUS_CGI = "http://" + IP +  ":" + PORT + "/get_install_plugin_status.cgi";
		public static String REMOVE_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/remove_plugin.cgi";
		public static String GET_SSID_PW = "http://" + IP + ":" + PORT + "/get_ssid_pw.cgi";
		public static String CANCEL_CONNECT = "http://" + IP + ":" + PORT + "/cancel_connect.cgi";
		public static String PPPD_3G = "http://" + IP + ":" + PORT +"/pppd_3g.cgi";

		
		public static void setIP(String ip) {
			IP = ip;
			GET_PROPERTITES_CGI="http://" + IP +  ":" + PORT + "/get_properties.cgi";
			GET_STATUS_CGI = "http://" + IP +  ":" + PORT + "/get_status.cgi";
			GET_LOG_CGI = "http://" + IP +  ":" + PORT + "/get_log.cgi";
			SET_PARAMS_CGI = "http://" + IP +  ":" + PORT + "/set_params.cgi";
			GET_PARAMS_CGI = "http://" + IP +  ":" + PORT + "/get_params.cgi";
			CONTROL_CGI = "http://" + IP +  ":" + PORT + "/control.cgi";
			SET_PASSWORD_CGI = "http://" + IP +  ":" + PORT + "/set_password.cgi";
			BACK_UP_CGI = "http://" + IP +  ":" + PORT + "/backup.cgi";
			RESTORE_CGI = "http://" + IP +  ":" + PORT + "/restore.cgi";
			RESTORE_FACTORY_CGI = "http://" + IP +  ":" + PORT + "/restore_factory.cgi";
			UPGRADE_CGI = "http://" + IP +  ":" + PORT + "/upgrade.cgi";
			WIFI_SCAN_CGI = "http://" + IP +  ":" + PORT + "/wifi_scan.cgi";
			WIFI_JOIN_CGI = "http://" + IP +  ":" + PORT + "/wifi_join.cgi";
			TEST_INTERNET_CONNECTED_CGI = "http://" + IP +  ":" + PORT + "/test_internet_connected.cgi";
			GET_WEB_LIST_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/get_web_list_plugin.cgi";
			INSTALL_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/install_plugin.cgi";
			CANCEL_PLUGIN_DOWNLOAD_CGI = "http://" + IP +  ":" + PORT + "/cancel_plugin_download.cgi";
			GET_INSTALL_PLUGIN_STATUS_CGI = "http://" + IP +  ":" + PORT + "/get_install_plugin_status.cgi";
			REMOVE_PLUGIN_CGI = "http://" + IP +  ":" + PORT + "/remove_plugin.cgi";
			GET_SSID_PW = "http://" + IP + ":" + PORT + "/get_ssid_pw.cgi";
			CANCEL_CONNECT = "http://" + IP + ":" + PORT + "/cancel_connect.cgi";
			PPPD_3G = "http://" + IP + ":" + PORT +"/pppd_3g.cgi";

			ERROR_HTML = "http://" + IP +  ":" + PORT + "/net_error.html";

		}
		
		/**
		 * Returns the address last passed to setIP, or the declared default if setIP has not been
		 * called.
		 */
		public static String getIP() {
			return IP;
		}
		
	}

	/**
	 * Extends CacuFile only to inherit ALL_LENGTH and FILE_COUNT, so all six keys can be written
	 * as ExcuteFile.X.
	 */
	public static class ExcuteFile extends CacuFile {
		public static final String IS_FILE = "is_file";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_PATH = "file_path";
		public static final String EXCUTED_LENGTH = "excuted_length";
	}
	
	public static class CacuFile {
		public static final String ALL_LENGTH = "all_length";
		public static final String FILE_COUNT = "file_count";
	}
	
	
	public static class WIFI_JNI {
		/**
		 * Non-final and shared by the whole process, so any assignment is seen by every later
		 * reader.
		 */
		public static int Device = 0;
	}
	
	/**
	 * Stop, Install, Restart, Remove and Close add nothing of their own. Extending Start gives
	 * each the same seven names, so Stop.SAMBA and Start.SAMBA are the same string.
	 */
	public static class Stop extends Start {
		
	}
	
	public static class Start {
		public final static String DHCP = "dhcp";
		public final static String SSH = "ssh";
		public final static String SAMBA = "samba";
		public final static String SHD = "shd";
		public final static String WEBSERVER = "webserver";
		public final static String NETWORK = "network";
		public final static String WIFI = "wifi";
	}
	
	public static class Install extends Start {
		
	}
	
	public static class Restart extends Start {
		
	}
	
	public static class Remove extends Start {
		
	}
	
	public static class Close extends Start {
		
	}
	
	/**
	 * These are string flags rather than booleans: RESTART is "1" and NOT_ReSTART is "0".
	 */
	public static class Reboot {
		public final static String RESTART = "1";
		public final static String NOT_ReSTART = "0";
	}
	
	public static class Control {
		public final static String START = "start";
		public final static String STOP = "stop";
		public final static String TERMINAL = "terminal";
		public final static String RESTART = "restart";
		public final static String REBOOT = "reboot";
		public final static String AUTH = "auth";
		public final static String REMOVE = "remove";
		public final static String RENAME = "rename";
		public final static String SWITCH = "switch";
		public final static String CLOSE = "close";
		public final static String INSTALL = "install";
		public final static String FORMAT = "format";
		public final static String UNPLUG = "unplug";
		public final static String LIMIT = "limit";
	}
	
	public static class WIFI_SHD {
		public final static String NROMAL = "normal";
		public final static String WEB = "web";
		public final static String ADDITIONAL = "additional";
		public final static String NETWORK = "network";
	}
	
	public static class WIRELESS {
		public final static String WDS = "wds";
	}
	
	/**
	 * Shares dhcp, ssh, samba and network with Start, with equal values, and adds names such as
	 * wifi_shd and pppd_3g that Start lacks.
	 */
	public static class Service {
		public final static String DHCP = "dhcp";
		public final static String SSH = "ssh";
		public final static String SAMBA = "samba";
		public final static String NETWORK = "network";
		public final static String WIFI_SHD = "wifi_shd";
		public final static String SYSTEM = "system";
		public final static String WIRELESS = "wireless";
		public final static String PPPD_3G = "pppd_3g";
		public final static String LIST_WHITE = "list_white";
		public final static String LIST_BLACK = "list_black";

	}
	
	/**
	 * DWONLOAD_ERROR's value is spelled "download_error", so comparisons must go through the
	 * constant, not a string copied from its name.
	 */
	public static class Install_Plugin_State {
		public final static String NONE = "none";
		public final static String NETWORK_ERROR = "network_error";
		public final static String USER_CANCEL = "user_cancel";
		public final static String DWONLOAD_ERROR = "download_error";
		public final static String DOWNLOAD_OK = "download_ok";
		public final static String INSTALL_ING = "install_ing";
		public final static String INSTALL_OK = "install_ok";

	}
	
	/**
	 * Key case varies: PIN and APN are upper case and the rest are lower case, and string key
	 * matching is case-sensitive.
	 */
	public static class PPP_3G {
		public static final String FLAG = "flag";
		public static final String PIN = "PIN";
		public static final String DEVICE = "device";
		public static final String DAILNUMBER = "dailnumber";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String APN = "APN";
		public static final String SERVICE = "service";
	}
}
