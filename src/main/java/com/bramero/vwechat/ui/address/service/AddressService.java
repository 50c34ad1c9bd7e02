/*
 * Adds and edits contacts in the device's address book. Each public method builds a list of
 * ContentProviderOperation objects and hands it to apply, which sends the whole list to the
 * contacts provider in one applyBatch call. Insertion creates a raw contact and hangs data rows
 * off it. An update rewrites existing data rows, picked by contact id and MIME type.
 */
package com.bramero.vwechat.ui.address.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;

/**
 * Writes the phone's own contacts (ContactsContract) for the phone-contact screens.
 */
public class AddressService {

	/** Adds a phone contact with a name, a mobile number and an e-mail (left out when empty). */
	public void insertContactsContract(Context context, String name, String phone, String email) {
		// Order matters in this list: the raw contact must sit at index 0, because every data row
		// below reads its id from that result.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name make a contact kept on the device only, with no sync
		// account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		// Back reference 0 fills RAW_CONTACT_ID with the id that the insert at index 0 produced
		// within the same batch.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		// A null or empty e-mail adds no row, so the batch then holds three operations instead of
		// four.
		if (email != null && email.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email).withValue(Email.TYPE, Email.TYPE_WORK).build());
		}
		apply(context, ops);
	}

	/** Rewrites the name, numbers and e-mails of the phone contact contactId. */
	public void updateContact(Context context, String name, String phone, String email, int contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Each update touches every data row of that MIME type for the contact; a contact lacking
		// a row of a type gets none added here.
		ops.add(update(contactId, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(update(contactId, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).build());
		ops.add(update(contactId, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email).build());
		apply(context, ops);
	}

	private ContentProviderOperation.Builder update(int contactId, String mimeType) {
		return ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				.withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
						new String[] { String.valueOf(contactId), mimeType });
	}

	private void apply(Context context, ArrayList<ContentProviderOperation> ops) {
		try {
			// Failures are only logged, so callers get no sign that nothing was written.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
	}
}
