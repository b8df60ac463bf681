/*
 * Reads name and number pairs from the device's phone-number data table and from the SIM card
 * provider into ContactsContract objects, and writes such a list back into the system contacts.
 * getContacts joins the two reads, and recoverContacts inserts one new raw contact for each list
 * entry. Both directions go through the ContentResolver of the Context stored at construction.
 */
package com.tornerio.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.tornerio.vo.ContactsContract;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsContractUtils {

	private Context context;

	public ContactsContractUtils(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取所有通讯录联系人数据
	 * 
	 * @return
	 */
	public List<ContactsContract> getContacts() {
		// Phone-table entries come first and SIM entries after them; nothing is deduplicated, so a
		// number stored in both places yields two entries.
		List<ContactsContract> contracts = new ArrayList<ContactsContract>();
		contracts.addAll(getPhoneContracts(context));
		contracts.addAll(getSimContracts(context));
		return contracts;
	}

	/**
	 * 恢复联系人数据
	 * 
	 * @param contracs
	 */
	public void recoverContacts(List<ContactsContract> contracs) {
		// Each entry becomes a brand-new raw contact and nothing is matched against existing
		// contacts, so restoring the same list twice inserts every contact twice.
		for (ContactsContract contract : contracs) {
			ContentValues values = new ContentValues();
			// An empty RawContacts row is inserted first only to obtain the id that both data rows
			// below must reference.
			Uri rawContactUri = context.getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			// The same ContentValues object is reused, so it is cleared before each row to keep
			// the previous row's columns out of the next insert.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, contract.getContactName());
			context.getContentResolver().insert(
					android.provider.ContactsContract.Data.CONTENT_URI, values);
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, contract.getContactNum());
			// Every restored number is stored as a mobile number, whatever kind it had when it was
			// read.
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context
					.getContentResolver()
					.insert(android.provider.ContactsContract.Data.CONTENT_URI,
							values);
			LogUtils.i("----------name=" + contract.getContactName()
					+ "----------pwd=" + contract.getContactNum() + "----恢复成功");
		}
	}

	/**
	 * 查询手机通讯录信息
	 * 
	 * @param mContext
	 * @return
	 */
	public List<ContactsContract> getPhoneContracts(Context mContext) {
		List<ContactsContract> contracts = new ArrayList<ContactsContract>();
		ContentResolver resolver = mContext.getContentResolver();
		// This table holds one row per phone number, so a contact with two numbers gives two
		// entries that carry the same display name.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, // 需要获得电话号码数据表URI
				null,// 可以指定列，表示要从数据表中获得那些数据，null表示所有的字段
				null, // 查询的条件，相当于SQL中的Where部分，
				null, // 查询条件中可以带有问号(?)如"?"
				null); // 查询结果排序的方式
		// A null cursor from the provider yields an empty list rather than an error.
		if (null == phoneCursor) {
			return contracts;
		}
		while (phoneCursor.moveToNext()) {
			// 得到联系人名称和手机号码
			int index = phoneCursor
					.getColumnIndex(Phone.DISPLAY_NAME);
			String name = phoneCursor.getString(index);
			String phone_num = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(Phone.NUMBER));
			LogUtils.i("-------name=" + name + "---------phone_num="
					+ phone_num);
			// Rows without a number are dropped, while a row with a number keeps whatever name
			// getString returned.
			if (!TextUtils.isEmpty(phone_num)) {
				ContactsContract contract = new ContactsContract(name, phone_num);
				contracts.add(contract);
			}
		}
		phoneCursor.close();
		return contracts;
	}

	/**
	 * 手机SIM卡信息
	 * 
	 * @param mContext
	 * @return
	 */
	public List<ContactsContract> getSimContracts(Context mContext) {
		List<ContactsContract> contracts = new ArrayList<ContactsContract>();
		ContentResolver resolver = mContext.getContentResolver();
		// SIM entries are read from this provider URI, whose rows use plain name and number
		// columns rather than ContactsContract constants.
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, null, null, null, null);
		if (null == phoneCursor) {
			return contracts;
		}
		while (phoneCursor.moveToNext()) {
			String name = phoneCursor.getString(phoneCursor
					.getColumnIndex("name"));
			String phone_num = phoneCursor.getString(phoneCursor
					.getColumnIndex("number"));
			LogUtils.i("-------name=" + name + "---------phone_num="
					+ phone_num);
			if (!TextUtils.isEmpty(phone_num)) {
				ContactsContract contract = new ContactsContract(name, phone_num);
				contracts.add(contract);
			}
		}
		phoneCursor.close();
		return contracts;
	}
}
