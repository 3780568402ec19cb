/*
 * Looks up device contacts through the platform contacts provider by phone number, and masks
 * numbers for display. The two lookups work on their own. One compares the number exactly against
 * stored phone rows and returns the first display name. The other resolves the number through the
 * phone-lookup filter to a contact id and decodes that contact's photo. Each returns null when
 * nothing is found.
 */
package contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

public class ContactUtil {
    public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The selection compares the stored number column to the argument as an exact string,
            // so the same number written with other spacing or a prefix will not match.
            Cursor query = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name"}, "data1 = ?", new String[]{phoneNumber}, null);
            if (query != null && query.moveToFirst()) {
                int columnIndex = query.getColumnIndex("display_name");
                String name = query.getString(columnIndex);
                query.close();
                return name;
            }
            query.close();
            return null;
        } catch (Exception e) {
            Log.d("ContactUtil", "getContactNameByPhoneNumber() failed");
            return null;
        }
    }

    public static Bitmap getContactPhoto(Context context, String phoneNumber) {
        // The number is URI-encoded before being appended as a path segment, so characters such as
        // '+' or '#' survive.
        Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor query = context.getContentResolver().query(withAppendedPath, new String[]{"_id"}, null, null, null);
        if (query != null && query.moveToFirst()) {
            String contactId = query.getString(query.getColumnIndex("_id"));
            Uri withAppendedId = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream openContactPhotoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), withAppendedId);
            if (openContactPhotoInputStream != null) {
                query.close();
                return BitmapFactory.decodeStream(openContactPhotoInputStream);
            }
        }
        if (query != null) {
            query.close();
        }
        return null;
    }

    // Hides digits 8 to 11 of the number
    public static String maskPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        // The mask writes up to index 10, so anything shorter than 11 characters is returned
        // unchanged, as is anything over 24; for example 13812345678 becomes 1381234****.
        if (phoneNumber.length() < 11 || phoneNumber.length() > 24) {
            Log.e("ContactUtil", "phoneNumber.length = " + phoneNumber.length());
            return phoneNumber;
        }
        StringBuilder sb = new StringBuilder(phoneNumber);
        for (int i = 7; i < 11; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
