/*
 * Static helpers for an Android app: logging switches, resource strings, toasts, shared
 * preferences, database access, unit conversion, network checks, Wi-Fi scan filtering and icons,
 * and app version lookup. Most helpers use the static context set by ToastInstance, and getDbUtils
 * returns whatever DBInstance stored, so both setters must run first. Preferences live in one
 * private file named Syvatec. Devices are recognised by the BSSID prefix 00:0E:0B, and a stricter
 * check also requires the fourth octet to start with 7.
 */
package com.tornerio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.tornerio.ui.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Utils {
	public static Context context;
	private static SharedPreferences sharedPreferences;
	private static DbUtils dbUtils;

	/**
	 * 
	 * @param TagPrefix
	 *            日志标签
	 * @param isShow
	 *            是否输出日志
	 */
	public static void configLog(String TagPrefix, boolean isShow) {
		// A null or empty prefix keeps the current tag prefix; the single flag turns every log
		// level on or off together.
		if (TagPrefix != null && !TextUtils.isEmpty(TagPrefix)) {
			LogUtils.customTagPrefix = TagPrefix;
		}
		LogUtils.allowD = isShow;
		LogUtils.allowE = isShow;
		LogUtils.allowI = isShow;
		LogUtils.allowV = isShow;
		LogUtils.allowW = isShow;
		LogUtils.allowWtf = isShow;
	}
	
	/**
	 * 通过资源id获取字符串
	 * @param strID 字符串id
	 * @return
	 */
	public static String getStr(int strID) {
		return context.getResources().getString(strID);
	}
	/**
	 * 文件相关相关 大小文件大小格式化
	 */
	public static String getFileFormatter(long num){
		return Formatter.formatFileSize(context, num);
	}
	

	/**
	 * 初始化Toast函数，保存Context，调用此函数后可以在任意位置使用Toast
	 * 
	 * @param con
	 */
	public static void ToastInstance(Context con) {
		context = con;
	}

	/**
     * 设置数据库引用
     */
	public static void DBInstance(Context context){
		dbUtils = DbUtils.create(context);
	}
	

	public static DbUtils getDbUtils() {
		return dbUtils;
	}
    /**
     * 获取扩展存储卡的路径外置sdcard
     * @return
     */
    public static String getSecondExtrage()
    {
        String secondExtrage = null;    
        Map<String, String> stringStringMap = System.getenv();
        // Returns null when SECONDARY_STORAGE is not in the environment.
        if(stringStringMap.containsKey("SECONDARY_STORAGE"))
        {
        	secondExtrage = stringStringMap.get("SECONDARY_STORAGE");
        }
        return secondExtrage;
    }
    
	/**
	 * 获取当前Android API
	 * 
	 * @return Android API代号
	 */
	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 只是添加一个toast通知
	 * 
	 * @param message
	 *            需要显示的消息
	 */
	public static void Toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @description 将dip或dp值转换为px值，保证尺寸大小不变
	 * @param context
	 *            上下文
	 * @param dipValue
	 *            dip或dp值
	 * @return Android中px单位
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * @description 将px值转换为dip或dp值，保证尺寸大小不变
	 * @param context
	 *            上下文
	 * @param pxValue
	 *            长度单位px
	 * @return Android中的dip或dp长度
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 50 px at density 3.0 gives 16.67 + 0.5, so 17.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 判断当前是否有可用的网络存在(不管wifi还是cmwap)
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnect(Context context) {

		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Returns true only for an active network that is connected and in state
				// CONNECTED. No network, a missing service or any exception gives false.
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	
	/**
	 * 将一个InputStream流转换成指定编码的字符串
	 * 
	 * @param inStream
	 *            指定的文字输入流
	 * 
	 * @param charType
	 *            字符集 utf-8或者gb2312
	 * @return 经过编码的字符串数据
	 * @throws Exception
	 */
	public static String InputStreamTOString(InputStream inStream, String charType) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		// Reads 1 KB chunks until end of stream and decodes all bytes at once, so multi-byte
		// characters split across chunks stay intact. The stream is not closed here.
		while ((count = inStream.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		data = null;
		return new String(outStream.toByteArray(), charType);
	}

	/**
	 * 将指定的map中的键值存储到share_prefs中
	 * 
	 * @param datas
	 */
	public static void shareEdit(Map<String, String> datas) {
		// All keys live in the private "Syvatec" preferences file. commit writes synchronously
		// before this method returns.
		sharedPreferences = context.getSharedPreferences("Syvatec", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Set<Map.Entry<String, String>> iterator = datas.entrySet();
		for (Map.Entry<String, String> entry : iterator) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 将指定的Key和value存储到共享参数中
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            对应key的值
	 */
	public static void shareEdit(String key, String value) {
		// Wraps the pair as a one-entry map so it goes through the same commit path.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		shareEdit(map);
	}

	
	/**
	 * 通过关键字key获取SharedPreferences中的值 如果不存在，则返回defualt的默认值. 如果有需要扩展其它类型，可以另加重载。
	 * 
	 * @param key
	 *            关键字
	 * @param defualt
	 *            默认值
	 * @return 保存的值或默认值
	 */
	public static Object shareGet(String key, String defualt) {
		sharedPreferences = context.getSharedPreferences("Syvatec", Context.MODE_PRIVATE);

		// The value is a String returned as Object; defualt comes back when the key is absent.
		return sharedPreferences.getString(key, defualt);
	}
	
	public static List<ScanResult>  getSyvatecWifi(List<ScanResult> list){
		List<ScanResult> result = new ArrayList<ScanResult>();
		for (ScanResult scanResult : list) {
			// Only the first three octets are compared, case-insensitively, so any BSSID under
			// 00:0E:0B passes.
			if("00:0E:0B".equals(scanResult.BSSID.substring(0, 8).toUpperCase())){
				result.add(scanResult);
			}
		}
		return result;
	}
	
	public String intToIp(int paramInt){
		return new StringBuilder()
		 .append(paramInt & 0xFF)
		 .append(".")
		 .append(0xFF & paramInt >> 8)
		 .append(".")
		 .append(0xFF & paramInt >> 16)
		 .append(".")
		 .append(0xFF & paramInt >> 24).toString();
		}
	/**
	判断当前语言环境
	*/
	public static boolean isChinese(){
		
		Locale local=context.getResources().getConfiguration().locale;
		// Language codes such as "zh" match regardless of region.
		return local.getLanguage().toLowerCase().endsWith("zh");
		
	}
	/**
	 * 安装APK函数
	 * @param context {Context} 上下文
	 * @param apkFilePath {String} 安装包文件的路径
	 */
	public static void installApk(Context context, String apkFilePath) {
		File f = new File(apkFilePath);
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + f.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	/**
	 * 检测是否为Netac驱动器
	 * @return
	 */
	public static boolean isSyvatecDriver(ScanResult result){
		// Both overloads reject null before the prefix check, which dereferences the BSSID.
		if(result == null || result.BSSID == null){
			return false;
		}
		String bssid = result.BSSID;
		return syvatecDriver(bssid);
	}
	public static boolean isSyvatecDriver(String bssid){
		if(bssid == null){
			return false;
		}
		
		return syvatecDriver(bssid);
	}
	/**
	 * 检测MAC地址是否以00:0E:0B:7开头
	 * @param bssid
	 * @return
	 */
	private static boolean syvatecDriver(String bssid){
		// Stricter than getSyvatecWifi: after 00:0E:0B, the fourth octet must also start with 7.
		return bssid.toUpperCase().startsWith("00:0E:0B:7");
	}
	
	private static boolean syvatecDriverTest(String ssid){
		// Matches by network name instead of BSSID, so "Syvatec-01" passes.
		return ssid.toUpperCase().startsWith("SYVATEC");
	}
	/**
	 * 所有Netac驱动器返回结果
	 * @param SsidList
	 * @return
	 */
	public static List<ScanResult> getSyvatecWifiTest(List<ScanResult> SsidList){
		List<ScanResult> list = null;
		for (ScanResult scanResult : SsidList) {
			if(isSyvatecDriver(scanResult)){
			   if(list == null){
				   list = new ArrayList<ScanResult>();
			   }
			   list.add(scanResult);
			}
		}
		// Returns null, not an empty list, when no result passes the stricter isSyvatecDriver
		// check.
		return list;
	}
	
	public static WifiConnect.WifiCipherType getWifiType(ScanResult scanResult){
		// WPA is checked before WEP, so any capabilities string naming WPA, such as
		// "[WPA2-PSK-CCMP][ESS]", maps to WPA. Strings naming neither map to no password.
		if(scanResult.capabilities.toUpperCase().contains("WPA")){//WPA or WPA2
           return WifiConnect.WifiCipherType.WIFICIPHER_WPA;
		}else if(scanResult.capabilities.toUpperCase().contains("WEP")){
			return WifiConnect.WifiCipherType.WIFICIPHER_WEP;
		}else{
			return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
		}
	}
	
	public static int getWifiIco(String CapAndSecurity,int leve){
		// The level is treated as a dBm magnitude, so -55 becomes 55, falls in 50–59 and gets the
		// 70 icon. Below 50 gets the full icon, 60–69 the 40 icon, and 70 or more the 10 icon.
		// Networks naming neither WEP nor WPA get the unlocked set.
		leve = Math.abs(leve);
		if(CapAndSecurity.toUpperCase().indexOf("WEP")<0 && CapAndSecurity.toUpperCase().indexOf("WPA")<0){
			if(leve < 50){
				return R.drawable.wifi_full;
			}else if(leve >= 50 && leve < 60){
				return R.drawable.wifi_70;
			}else if(leve >= 60 && leve < 70){
				return R.drawable.wifi_40;
			}else{
				return R.drawable.wifi_10;
			} 
		}else{//有加密
			if(leve < 50){
				return R.drawable.wifi_full_locked;
			}else if(leve >= 50 && leve < 60){
				return R.drawable.wifi_70_locked;
			}else if(leve >= 60 && leve < 70){
				return R.drawable.wifi_40_locked;
			}else{
				return R.drawable.wifi_10_locked;
			}
		}
	}
	
	//apk版本号和versionCode
	public static String getApkVersion()
	  {
	   String version="";
	   try {
	     // Falls back to an empty string if the package lookup fails.
	     version=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	     
	    }
	   return version;
	  }
	public static String getApkVersionCode()
	  {
	   String version="";
	   try {
	     // versionCode is an int turned into a string; a failed lookup also gives an empty string.
	     version=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+"";
	    } catch (PackageManager.NameNotFoundException e) {
	     
	    }
	   return version;
	  }
}
