/*
 * Queries every contact's id and display name sorted by name, shows the names in a list through a
 * cursor adapter, and on a tap writes the tone URI from the starting intent into that contact's
 * custom ringtone column.
 */
package royal.thakor.ringtonemaker.edit;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import royal.thakor.ringtonemaker.R;

/**
 * Lists the phone's contacts. The one chosen gets the tone in the intent's data as its custom
 * ringtone, and the screen reports RESULT_OK and closes.
 */
public class SetContactActivity extends ListActivity {
    public Cursor contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.btn_choose_contact);
        // The _ID column is asked for as well as the name because a cursor adapter requires an _id
        // column and hands its value back as the id of a tapped row, which onListItemClick uses to
        // build the contact's URI.
        contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContentValues values = new ContentValues();
        // The starting intent must carry data; its URI is stored in string form.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
        getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                values, null, null);
        setResult(RESULT_OK);
        finish();
    }
}
