/*
 * Checks that SetContactActivity, started with ACTION_EDIT and a tone URI, lists the contacts and
 * writes that URI into the picked contact's CUSTOM_RINGTONE only. It then expects the activity to
 * set RESULT_OK and finish.
 */
package royal.thakor.ringtonemaker.edit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import royal.thakor.ringtonemaker.PhoneTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetContactActivityTest extends PhoneTest {

    /**
     * Inserts a contact row with nothing but a display name, so its ringtone starts unset.
     */
    public void addContact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    public String ringtoneOf(String name) {
        // Looks up by display name and reads the first match, so the names used must be unique.
        try (Cursor contact = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name}, null)) {
            contact.moveToFirst();
            return contact.getString(0);
        }
    }

    @Test
    public void theChosenContactGetsTheTone() {
        addContact("Zoe");
        addContact("Adam");
        // Only the URI string is stored, so no media row has to exist for it.
        Uri tone = Uri.parse("content://media/external/audio/media/4");
        SetContactActivity screen = Robolectric.buildActivity(SetContactActivity.class,
                new Intent(Intent.ACTION_EDIT, tone)).setup().get();
        assertEquals(2, screen.getListView().getCount());
        // Position 1 is Zoe although Zoe was added first, so the list is not in insertion order.
        shadowOf(screen.getListView()).performItemClick(1);
        assertEquals(tone.toString(), ringtoneOf("Zoe"));
        // null shows the other contact was left untouched.
        assertNull(ringtoneOf("Adam"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
