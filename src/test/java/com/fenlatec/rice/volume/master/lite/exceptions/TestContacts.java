/*
 * A fake contacts provider serving in-memory lists. register clears the lists and installs this
 * class under the ContactsContract authority. contact and group add entries, and query answers by
 * URI path with MatrixCursor rows. The lists are static, so every query sees what the current test
 * added since its register call; insert, update and delete change nothing.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The contacts a test registers: there is no contacts provider under Robolectric. */
public class TestContacts extends ContentProvider {
	/**
	 * Each entry is {id, name, group id, String[] numbers}; the group id is empty for no group.
	 * Entries are Object[] because the last element is an array.
	 */
	static final List<Object[]> contacts = new ArrayList<Object[]>(); // id, name, group id, numbers...
	static final List<String[]> groups = new ArrayList<String[]>(); // id, title

	public static void register() {
		contacts.clear();
		groups.clear();
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	public static void contact(String id, String name, String group, String... numbers) {
		// Passing no numbers stores an empty array, which query reports as HAS_PHONE_NUMBER "0".
		contacts.add(new Object[] {id, name, group, numbers});
	}

	public static void group(String id, String title) {
		groups.add(new String[] {id, title});
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		// Path prefixes are tested in this order; "/groups" returns every group regardless of
		// selection.
		if (path.startsWith("/groups")) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE});
			for (String[] g : groups) c.addRow(g);
			return c;
		}
		// Only the contact whose id equals the rest of the path exactly is returned, so an unknown
		// id gives an empty cursor.
		if (path.startsWith("/contacts/")) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
			for (Object[] p : contacts)
				if (path.equals("/contacts/" + p[0])) c.addRow(new Object[] {p[0], ((String[]) p[3]).length > 0 ? "1" : "0", p[1]});
			return c;
		}
		// The selection text is ignored and args[0] is taken as the contact id; each number
		// becomes its own row.
		if (path.startsWith("/data/phones")) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (Object[] p : contacts)
				if (p[0].equals(args[0])) for (String n : (String[]) p[3]) c.addRow(new Object[] {p[0], n});
			return c;
		}
		// group membership rows: has-phone and contact id of each member of the group
		MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Data.HAS_PHONE_NUMBER, ContactsContract.Data.CONTACT_ID});
		// Any other path yields membership rows only when the selection names the GroupMembership
		// item type, with args[0] as the group id; otherwise the cursor is empty.
		if (selection != null && selection.contains(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE))
			for (Object[] p : contacts)
				if (args[0].equals(p[2])) c.addRow(new Object[] {((String[]) p[3]).length > 0 ? "1" : "0", p[0]});
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
