/*
 * Two strings; the no-argument constructor lets a reader create an empty instance and fill its
 * fields, while the two-argument one is for building entries to write out.
 */
package com.tornerio.vo;

/**
 * One contact as kept in the contact backup file (Gson): a name and one phone number.
 * Not android.provider.ContactsContract.
 */
public class ContactsContract {

	private String contactName;// 联系人姓名
	private String contactNum;// 联系人号码

	public ContactsContract() {
	}

	public ContactsContract(String contactName, String contactNum) {
		this.contactName = contactName;
		this.contactNum = contactNum;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactNum() {
		return contactNum;
	}
}
