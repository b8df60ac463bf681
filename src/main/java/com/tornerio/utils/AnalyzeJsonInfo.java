/*
 * Turns JSON array text into lists of SmsInfo or ContactsContract objects with one shared Gson.
 * The lazily created singleton sets up that Gson on the first instance() call, so the parse
 * methods are reached only after that call.
 */
package com.tornerio.utils;

import com.tornerio.vo.ContactsContract;
import com.tornerio.vo.SmsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AnalyzeJsonInfo {
	private static AnalyzeJsonInfo analyzeJsonInfo;
	private static Gson gson;
	private AnalyzeJsonInfo() {
		
	}
	public static AnalyzeJsonInfo instance() {
		if (analyzeJsonInfo == null) {
			analyzeJsonInfo = new AnalyzeJsonInfo();
			gson = new Gson();
		}
		return analyzeJsonInfo;
	}
	
	public List<SmsInfo> analyzeSms(String json) {
		List<SmsInfo> smsList = null;
		if (json != null && !json.equals("")) {
			// The anonymous TypeToken subclass keeps the generic element type for Gson. Null or
			// empty input returns null, not an empty list.
			Type type = new TypeToken<List<SmsInfo>>(){}.getType();
			smsList = gson.fromJson(json, type);
		}
		return smsList;
	}
	
	
	public List<ContactsContract> analyzeCon(String json) {
		List<ContactsContract> conList = null;
		if (json != null && !json.equals("")) {
			Type type = new TypeToken<List<ContactsContract>>(){}.getType();
			conList = gson.fromJson(json, type);
		}
		return conList;
	}
}
