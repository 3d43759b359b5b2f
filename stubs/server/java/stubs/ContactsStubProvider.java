package stubs;

/*
 * Stand-in for the phone's own contacts provider (content://com.android.contacts), which
 * Robolectric lacks. Registered by the tests and the start runner with
 * Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts").
 * Serves what the customer-source screens do: raw_contacts (query, insert, delete), data
 * (insert, delete) and the phone view data/phones (query), on an in-memory SQLite database.
 * A name data row sets its raw contact's display_name; deleting a raw contact deletes its
 * data rows. Like the phone's provider, raw contact ids are never given out twice.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStubProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		db.execSQL("CREATE TRIGGER name_ins AFTER INSERT ON data WHEN new.mimetype = 'vnd.android.cursor.item/name' BEGIN"
				+ " UPDATE raw_contacts SET display_name = new.data1 WHERE _id = new.raw_contact_id; END");
		db.execSQL("CREATE TRIGGER raw_del BEFORE DELETE ON raw_contacts BEGIN"
				+ " DELETE FROM data WHERE raw_contact_id = old._id; END");
		// Phone.CONTENT_URI: one row per number, with the raw contact's name
		db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
				+ " r.contact_id AS contact_id, r.display_name AS display_name, d.mimetype AS mimetype,"
				+ " d.data1 AS data1 FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
				+ " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'");
		return true;
	}

	/** /raw_contacts, /data, /data/phones */
	private static String table(Uri uri) {
		String path = uri.getPath();
		if ("/data/phones".equals(path)) return "phones";
		if ("/data".equals(path)) return "data";
		if ("/raw_contacts".equals(path)) return "raw_contacts";
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// "_id" lets an empty insert (a new raw contact) through; a NULL _id takes the next id
		return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0; // not used by the screens
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
