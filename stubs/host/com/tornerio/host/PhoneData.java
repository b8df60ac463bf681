/*
 * Each provider opens its own unnamed SQLiteOpenHelper database, which Android keeps in memory, so
 * the stores start empty and vanish with the provider, unlike the phone's stores on disk.
 */
package com.tornerio.host;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

/**
 * The host's part of the phone's own data under Robolectric: its SMS store ("sms") and its contacts
 * ("com.android.contacts"), as content providers registered with the content resolver's shadow and kept
 * in memory for one test, and its device id. They behave as the phone's providers do where the app
 * relies on it: an SMS inserted through a folder URI (content://sms/sent, /inbox) takes that folder's
 * type, one inserted through content://sms/ keeps its own; a contact's display name is its name row's
 * display or given name, listed with each of its numbers by the phones URI.
 */
public class PhoneData {
	public static final String DEVICE_ID = "860000000000091";

	/** Registers the providers and gives the application's context the device id. */
	public static void install(Context context) {
		Robolectric.setupContentProvider(Sms.class, "sms");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		deviceId(context);
	}

	/** The device id, as the phone reports it through this context's TelephonyManager (one per context). */
	public static void deviceId(Context context) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** A contact as a contacts app saves it: a raw contact, its name and one mobile number. */
	public static void addContact(Context context, String name, String number) {
		long id = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		context.getContentResolver().insert(Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		context.getContentResolver().insert(Data.CONTENT_URI, v);
	}

	/** "name number" for each number, in the provider's order. */
	public static List<String> contacts(Context context) {
		return rows(context, Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER);
	}

	/** A message as the phone's messaging stores it, in the folder of its type (1 inbox, 2 sent). */
	public static void addSms(Context context, int type, String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("read", 1);
		context.getContentResolver().insert(Uri.parse(type == 1 ? "content://sms/inbox" : "content://sms/sent"), v);
	}

	/** "type address body date" for each message, in the provider's order. */
	public static List<String> sms(Context context) {
		return rows(context, Uri.parse("content://sms/"), "type", "address", "body", "date");
	}

	private static List<String> rows(Context context, Uri uri, String... columns) {
		List<String> rows = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(uri, columns, null, null, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				sb.append(i == 0 ? "" : " ").append(c.getString(i));
			}
			rows.add(sb.toString());
		}
		c.close();
		return rows;
	}

	/** Both stores in one in-memory database per provider. */
	static SQLiteDatabase open(Context context) {
		return new SQLiteOpenHelper(context, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, body TEXT,"
						+ " date INTEGER, read INTEGER)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static class Sms extends ContentProvider {
		private static final String[] FOLDERS = { "", "inbox", "sent", "draft", "outbox" };
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = open(getContext());
			return true;
		}

		/** The type a folder URI stands for, or 0 for content://sms/. */
		private static int folder(Uri uri) {
			String folder = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
			for (int i = 1; i < FOLDERS.length; i++) {
				if (FOLDERS[i].equals(folder)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues v = new ContentValues(values);
			if (folder(uri) != 0) {
				v.put("type", folder(uri));
			} else if (!v.containsKey("type")) {
				v.put("type", 1);
			}
			// The table has only the columns made in open, so values with another SMS column of
			// the phone's provider, such as thread_id, make SQLiteDatabase.insert return -1 and
			// the URI end in -1, with no exception.
			return ContentUris.withAppendedId(Uri.parse("content://sms/"), db.insert("sms", null, v));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (folder(uri) != 0) {
				selection = "type = " + folder(uri) + (selection == null ? "" : " AND (" + selection + ")");
			}
			// Without an order, rows come in _id order, where the phone's SMS provider sorts by
			// date, newest first.
			return db.query("sms", projection, selection, args, null, null, order == null ? "_id" : order);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("sms", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("sms", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = open(getContext());
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (uri.getPath().startsWith("/raw_contacts")) {
				return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insert("raw_contacts", "_id", values));
			}
			return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
		}

		/** The phones URI (Phone.CONTENT_URI): one row per number with its contact's display name. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String phones = "SELECT p._id AS _id, p.raw_contact_id AS raw_contact_id,"
					+ " (SELECT coalesce(n.data1, n.data2) FROM data n WHERE n.raw_contact_id = p.raw_contact_id"
					+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
					+ " p.data1 AS data1, p.data2 AS data2 FROM data p WHERE p.mimetype = '"
					+ Phone.CONTENT_ITEM_TYPE + "'";
			// The URI is ignored: every query reads this view of numbers, with only these five
			// columns, unlike the phone's contacts provider.
			return db.query("(" + phones + ")", projection, selection, args, null, null, order == null ? "_id" : order);
		}

		/** Removes every contact (what a phone's "delete all contacts" does). */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			db.delete("data", null, null);
			// URI, selection and arguments are ignored, where the phone's provider deletes only
			// matching rows; the count is raw contacts only.
			return db.delete("raw_contacts", null, null);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is ever updated, unlike the phone's contacts provider.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
