/*
 * Turns JSON reply strings into the app's value objects, mostly by handing the whole string or one
 * extracted sub-object or array to a shared Gson instance, and by walking keys with org.json for
 * the black list, white list and installed-plugin replies. Both the AnalyzeJson object and the
 * Gson instance are static and created lazily by instance(), which must run before any Gson-based
 * method is called. Null or empty input gives null in every parse method, while malformed input
 * either propagates Gson's exception or is caught and turns into null or a partly filled result,
 * depending on the method.
 */
package com.tornerio.cgi;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tornerio.vo.ApkVersion;
import com.tornerio.vo.Dhcp;
import com.tornerio.vo.Flag;
import com.tornerio.vo.FwVersion;
import com.tornerio.vo.ListBlack;
import com.tornerio.vo.ListWhite;
import com.tornerio.vo.Status.Network;
import com.tornerio.vo.PPPD3G;
import com.tornerio.vo.Plugin;
import com.tornerio.vo.Propertie;
import com.tornerio.vo.Samba;
import com.tornerio.vo.SohuLocalAddress;
import com.tornerio.vo.Ssh;
import com.tornerio.vo.Status;
import com.tornerio.vo.TestInternetConnected;
import com.tornerio.vo.WifiScanInfo;
import com.tornerio.vo.WifiShd;
import com.tornerio.vo.Wireless;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson {
	
	/**
	 * Lazily created singleton returned by instance().
	 */
	private static AnalyzeJson analyzeJson;
	/**
	 * Shared by all Gson-based methods and assigned only in instance(), so an object made with the
	 * default constructor before instance() has run would find it null.
	 */
	private static Gson gson;
	public static AnalyzeJson instance(){
		if(analyzeJson == null){
			analyzeJson = new AnalyzeJson();
		}
		if(gson == null){
			gson = new Gson();
		}
		return analyzeJson;
	}
	/**
	 * Reports whether a write request succeeded: null or empty input gives false, a missing or
	 * JSON-null "error" gives true, and otherwise the "error" value parsed as an int decides, so
	 * {"error":"-1"} gives false and {"error":"0"} gives true.
	 */
	public boolean isSetSuccess(String json){
		boolean flag = false;
        if(json!=null&&!json.equals("")){
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.isNull("error")) {
				flag =  true;
			}else {
				if(Integer.parseInt(jsonObject.getString("error"))<0){
					flag =  false;
				}else {
					flag =  true;
				}
			}
		} catch (JSONException e) {
			// Text that is not valid JSON counts as success here, unlike empty input.
			flag =  true;
			e.printStackTrace();
		}
         }
		return flag;
	}
	/**
	 * The anonymous TypeToken subclass keeps the generic element type, so Gson builds ClientCount
	 * objects rather than maps; the same pattern is used by every Gson-based method below.
	 */
	public List<Status.ClientCount> analizeClientCount(String json){
		List<Status.ClientCount> mClientCount = null;
		if(json != null && !json.equals("")){
			// Malformed JSON makes Gson throw instead of returning null, because this method has
			// no try block.
			mClientCount = gson.fromJson(json, new TypeToken<List<Status.ClientCount>>(){}.getType());
		}
		return mClientCount;
	}
	public Status analizeAllProductState(String json){
		Status status = null;
		if(json != null && !json.equals("")){
			status = gson.fromJson(json, new TypeToken<Status>(){}.getType());
		}
		return status;
	}
	public Map<String, String> analizePropertiePlugin(String json){
		Map<String, String> mPropertie = null;
		if(json != null && !json.equals("")){
			mPropertie = gson.fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
		}
		return mPropertie;
	}
	public Propertie.All analizePropertieAll(String json){
		Propertie.All mPropertie = null;
		if(json != null && !json.equals("")){
			mPropertie = gson.fromJson(json, new TypeToken<Propertie.All>(){}.getType());
		}
		return mPropertie;
	}
	/**
	 * Gson maps the whole object into Propertie, and the reply is also parsed with org.json. Any
	 * JSONException or JsonSyntaxException is caught and printed, and the method then returns
	 * whatever was assigned before the failure, which may be null.
	 */
	public Propertie analizePropertie(String json){
		Propertie mPropertie = null;
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				mPropertie = gson.fromJson(json, new TypeToken<Propertie>(){}.getType());
			jsonObject.getJSONObject("all");
			jsonObject.getJSONObject("plugin");
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mPropertie;
	}
	public Dhcp analizeDhcp(String json){
		Dhcp mDhcp = null;
		if(json != null && !json.equals("")){
			mDhcp = gson.fromJson(json, new TypeToken<Dhcp>(){}.getType());
		}
		return mDhcp;
	}
	public Samba analizeSamba(String json){
		Samba mSamba = null;
		if(json != null && !json.equals("")){
			mSamba = gson.fromJson(json, new TypeToken<Samba>(){}.getType());
		}
		return mSamba;
	}
	public WifiShd analizeWifiShd(String json){
		WifiShd mWifiShd = null;
		if(json != null && !json.equals("")){
			mWifiShd = gson.fromJson(json, new TypeToken<WifiShd>(){}.getType());
		}
		return mWifiShd;
	}
	public WifiShd.Additional analizeWifiShdAdditional(String json){
		WifiShd.Additional mWifiShdAdd = null;
		if(json != null && !json.equals("")){
			mWifiShdAdd = gson.fromJson(json, new TypeToken<WifiShd.Additional>(){}.getType());
		}
		return mWifiShdAdd;
	}
	public WifiShd.Normal analizeWifiShdNormal(String json){
		WifiShd.Normal mWifiShdNormal = null;
		if(json != null && !json.equals("")){
			mWifiShdNormal = gson.fromJson(json, new TypeToken<WifiShd.Normal>(){}.getType());
		}
		return mWifiShdNormal;
	}
	public WifiShd.Network analizeWifiShdNetwork(String json){
		WifiShd.Network mWifiShdNetwork = null;
		if(json != null && !json.equals("")){
			mWifiShdNetwork = gson.fromJson(json, new TypeToken<WifiShd.Network>(){}.getType());
		}
		return mWifiShdNetwork;
	}
	public Wireless analizeWireless(String json){
		Wireless mWireless = null;
		if(json != null && !json.equals("")){
			mWireless = gson.fromJson(json, new TypeToken<Wireless>(){}.getType());
		}
		return mWireless;
	}
	public com.tornerio.vo.System analizeSystem(String json){
		com.tornerio.vo.System mSystem = null;
		if(json != null && !json.equals("")){
			mSystem = gson.fromJson(json, new TypeToken<com.tornerio.vo.System>(){}.getType());
		}
		return mSystem;
	}
	public Ssh analizeSsh(String json){
		Ssh mSystem = null;
		if(json != null && !json.equals("")){
			mSystem = gson.fromJson(json, new TypeToken<Ssh>(){}.getType());
		}
		return mSystem;
	}
	public Network analizeNetwork(String json){
		Network mNetwork = null;
		if(json != null && !json.equals("")){
			mNetwork = gson.fromJson(json, new TypeToken<Network>(){}.getType());
		}
		return mNetwork;
	}
	public List<WifiScanInfo> analizeWifiScanInfo(String json){
		List<WifiScanInfo> mWifiScanInfo = null;
		if(json != null && !json.equals("")){
			mWifiScanInfo = gson.fromJson(json, new TypeToken<List<WifiScanInfo>>(){}.getType());
		}
		return mWifiScanInfo;
	}
	public TestInternetConnected analizeTestInternetConnected(String json){
		TestInternetConnected mTestInternetConnected = null;
		if(json != null && !json.equals("")){
			mTestInternetConnected = gson.fromJson(json, new TypeToken<TestInternetConnected>(){}.getType());
		}
		return mTestInternetConnected;
	}
	/**
	 * The array under "plugin" is serialized back to text and given to Gson. A missing key, a
	 * non-array value or bad JSON is caught and gives null.
	 */
	public List<Plugin> analizePlugins(String json){
		List<Plugin> lPlugins = null;
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				lPlugins = gson.fromJson(jsonObject.getJSONArray("plugin").toString(), new TypeToken<List<Plugin>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lPlugins;
	}
	/**
	 * Same extraction as analizePlugins, but reads the "version" array.
	 */
	public List<ApkVersion> analizeApkVersion(String json){
		List<ApkVersion> apkVersion = null;
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				apkVersion = gson.fromJson(jsonObject.getJSONArray("version").toString(), new TypeToken<List<ApkVersion>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return apkVersion;
	}
	/**
	 * Reads the same "version" array as analizeApkVersion but maps its elements to FwVersion.
	 */
	public List<FwVersion> analizeFwVersion(String json){
		List<FwVersion> apkVersion = null;
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				apkVersion = gson.fromJson(jsonObject.getJSONArray("version").toString(), new TypeToken<List<FwVersion>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return apkVersion;
	}
	@SuppressLint("NewApi") public List<ListBlack> analizeBlackList(String json){
		List<ListBlack> blacks = null;
		if(json != null && !json.isEmpty()){
			blacks = new ArrayList<ListBlack>();
			// The regex "\\/" matches a plain '/', so every forward slash is removed from the
			// reply before parsing.
			json = json.replaceAll("\\/", "");
			// A literal "[]" means no entries, so an empty list is returned rather than null; any
			// other text must be a JSON object.
			if(!json.equals("[]")){//empty
			try {
				JSONObject jsonObject = new JSONObject(json);
				Iterator<String> iterator = jsonObject.keys();
				// Each top-level key names one entry whose object holds the black_* fields. The
				// key itself is not stored, and every field except the speeds comes from black_*.
				while (iterator.hasNext()) {
					
					ListBlack listBlack = new ListBlack();
					
					String eth = iterator.next();
					JSONObject jsonObject_ip = jsonObject.getJSONObject(eth);
					listBlack.setBlack_admin(jsonObject_ip.getString("black_admin"));
					listBlack.setBlack_inter(jsonObject_ip.getString("black_inter"));
					listBlack.setBlack_ip(jsonObject_ip.getString("black_ip"));
					listBlack.setBlack_mac(jsonObject_ip.getString("black_mac"));
					listBlack.setBlack_name(jsonObject_ip.getString("black_name"));
					listBlack.setBlack_usb(jsonObject_ip.getString("black_usb"));
					listBlack.setNet_down_speed(jsonObject_ip.getString("net_down_speed"));
					listBlack.setNet_up_speed(jsonObject_ip.getString("net_up_speed"));
					// Marks the entry as coming from the black list, because analizeWhiteList
					// fills the same ListBlack type.
					listBlack.setBlack(true);
					blacks.add(listBlack);
				}
			} catch (JSONException e) {
			
			}
			}
		}
		return blacks;
	}
	/**
	 * Expects a required "flag" object plus one object per other top-level key with white_*
	 * fields, copied into ListBlack's black_* setters. On any exception the ListWhite is still
	 * returned, possibly with only its flag set and no list, since setListNetwork runs after the
	 * loop.
	 */
	public ListWhite analizeWhiteList(String json){
		ListWhite white = null;
		if(json != null && !TextUtils.isEmpty(json)){
			white = new ListWhite();
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject  jsonObjectFlag =  jsonObject.getJSONObject("flag");
				Flag flag=new Flag();
				flag.setInternet(jsonObjectFlag.getString("internet"));
				flag.setOpen(jsonObjectFlag.getString("open"));
				white.setFlag(flag);
				List<ListBlack> listNetwork=new ArrayList<ListBlack>();
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					ListBlack listBlack = new ListBlack();
					String key = iterator.next();
							// "flag" sits at the same level as the entries, so it is skipped here.
							if (!key.equals("flag")) {
								JSONObject jsonObject_ip = jsonObject.getJSONObject(key);
								listBlack.setBlack_admin(jsonObject_ip.getString("white_admin"));
								listBlack.setBlack_inter(jsonObject_ip.getString("white_inter"));
								listBlack.setBlack_ip(jsonObject_ip.getString("white_ip"));
								listBlack.setBlack_mac(jsonObject_ip.getString("white_mac"));
								// white_name is optional: a missing or JSON-null name leaves the
								// name unset instead of failing the whole parse.
								if(!jsonObject_ip.isNull("white_name")){
									listBlack.setBlack_name(jsonObject_ip.getString("white_name"));
								}
								listBlack.setBlack_usb(jsonObject_ip.getString("white_usb"));
								listBlack.setNet_down_speed(jsonObject_ip.getString("net_down_speed"));
								listBlack.setNet_up_speed(jsonObject_ip.getString("net_up_speed"));
								listNetwork.add(listBlack);
							}
						}
				white.setListNetwork(listNetwork);
			} catch (Exception e) {
			}
		}
		return white;
	}
	public PPPD3G analizePPP3G(String json){
		PPPD3G ppp3g = null;
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Only the "wan" sub-object is mapped to PPPD3G. A missing key or bad JSON is
				// caught and gives null.
				ppp3g = gson.fromJson(jsonObject.getJSONObject("wan").toString(),new TypeToken<PPPD3G>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ppp3g;
	}
	public SohuLocalAddress analizeLocalAddress(String json){
		SohuLocalAddress address = null;
		if(json!=null&&!json.equals("")){
			try {
				address = gson.fromJson(json, new TypeToken<SohuLocalAddress>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return address;
	}
	/**
	 * Works in two passes: first it collects the keys under "application" whose value is exactly
	 * "install_ok", then it reads the top-level object with each of those keys. For example,
	 * {"application":{"a":"install_ok","b":"off"},"a":{...}} yields one Plugin, built from "a".
	 */
	public List<Plugin> analizeParamsPlugin(String json){
		List<Plugin> listPlugins = null;
		if(json != null && !json.equals("")){
			listPlugins = new ArrayList<Plugin>();
			// Keys are gathered first so that the second loop reads only installed entries from
			// the outer object.
			List<String> keys=new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject jsonApp=jsonObject.getJSONObject("application");
				Iterator<String> iterator=jsonApp.keys();
				while (iterator.hasNext()) {
					 String string = (String) iterator
							.next();
					 String value=jsonApp.getString(string);
					 if(value.equals("install_ok")){
						 keys.add(string);
					 }
				}
				for (String key : keys) {
					Plugin plugin = new Plugin();
					JSONObject jsonItem = jsonObject.getJSONObject(key);
					plugin.setAuthor("");
					plugin.setContent_chn(jsonItem.getString("content_chn"));
					plugin.setContent_eng(jsonItem.getString("content_eng"));
					plugin.setIcon(jsonItem.getString("icon"));
					plugin.setName(jsonItem.getString("name"));
					plugin.setUrl(jsonItem.getString("url"));
					plugin.setVersion(jsonItem.getString(""));
					listPlugins.add(plugin);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listPlugins;
	}
}
