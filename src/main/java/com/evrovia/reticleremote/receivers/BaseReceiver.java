package com.evrovia.reticleremote.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Base of the receivers that forward calls and SMS: holds the contact-name look-up they share.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

	/**
	 * Looks up the display name of the contact that has the given phone number.
	 * @param number phone number to look up
	 * @param context context whose content resolver is queried
	 * @return the contact's display name, or null when no contact has the number
	 */
	protected String getContactDisplayNameByNumber(String number, Context context) {
		// Uri.encode keeps characters such as '+', '#' or spaces in the number inside the one path
		// segment, so they are not read as URI syntax.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String name = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor contactLookup = contentResolver.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (contactLookup != null) {
			try {
				// Only the first row is read. When several contacts share the number, the one the
				// provider returns first names the sender.
				if (contactLookup.getCount() > 0) {
					contactLookup.moveToNext();
					name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
			} finally {
				// This is in finally so the cursor is released even when reading the row throws.
				contactLookup.close();
			}
		}

		return name;
	}
}
