/*
 * Lets the user browse folders from the external storage root and returns the chosen folder's path
 * to the caller. currentFolder and the folders list are shared state: tapping a row or pressing
 * back changes currentFolder, then refreshFolders refills folders with that folder's
 * subdirectories and tells FolderAdapter to redraw. onCreate must build the list and adapter
 * before onResume first fills them. The apply menu action puts the current folder's absolute path
 * in the "file_path" extra and finishes with RESULT_OK.
 */
package royal.thakor.ringtonemaker.edit;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.settings.FolderCreateListener;
import royal.thakor.ringtonemaker.R;

public class FilePicker extends ListActivity {
    /**
     * Read once when the class loads, so it is the starting folder for every instance.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public File currentFolder;
    public FolderAdapter adapter;
    public ArrayList<File> folders;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_folder:
                final EditText edt = new EditText(this);
                edt.setInputType(InputType.TYPE_CLASS_TEXT);
                edt.setHint(getResources().getString(R.string.title_folder_name));

                AlertDialog addFolderDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_new_folder).setView(edt)
                        .setCancelable(true)
                        .setPositiveButton(R.string.alert_ok_button, null)
                        .setNegativeButton(R.string.alert_no_button, null).create();

                // Opens the soft keyboard as soon as the dialog appears, so the name can be typed
                // at once.
                addFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                addFolderDialog.setCanceledOnTouchOutside(true);
                addFolderDialog.show();
                // getButton only returns the button after show(), so this must come after it.
                // Setting the button's own click listener replaces the dialog's built-in handler,
                // so tapping OK does not close the dialog by itself.
                Button buttonOk = (addFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE));
                buttonOk.setOnClickListener(new FolderCreateListener(FilePicker.this, edt, addFolderDialog));
                break;
            case R.id.action_apply:
                Intent data = new Intent();
                // The folder currently being shown is returned, even when the user never moved
                // from the root.
                data.putExtra("file_path", currentFolder.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Clears and refills the same list object the adapter holds, so the adapter sees the change
     * without being given a new list. Only directories are kept and plain files are dropped.
     * listFiles returns null when the folder can't be read, and the list is then left empty.
     */
    public void refreshFolders() {
        folders.clear();
        File[] files = currentFolder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    folders.add(f);
                }
            }
        }

        // Without this call the ListView would keep drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // getParentFile is null only at the filesystem root. For example, from /storage/emulated/0
        // the back key goes to /storage/emulated, then /storage, then /, and one more press closes
        // the activity.
        if (currentFolder.getParentFile() != null) {
            currentFolder = currentFolder.getParentFile();
            refreshFolders();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Html.fromHtml("<font color='#29E348'>Folder Chooser</font>"));
        // The list is built empty here and first filled in onResume.
        currentFolder = new File(rootPath);
        folders = new ArrayList<>();
        adapter = new FolderAdapter(this, folders);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.folder_menu, menu);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each row holds a File taken from folders, so tapping it opens that subdirectory.
        currentFolder = (File) l.getItemAtPosition(position);
        refreshFolders();
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the list also shows folders created while the activity was
        // paused.
        refreshFolders();
        super.onResume();
    }

    public class FolderAdapter extends ArrayAdapter<File> {
        public List<File> items;

        public FolderAdapter(Context context, List<File> objects) {
            // Handing objects to the superclass ties getCount and getItem to the same list that
            // refreshFolders changes.
            super(context, R.layout.list_item, android.R.id.text1, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, parent, false);
            }
            File folder = items.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.file_picker_image);
            TextView text = (TextView) convertView.findViewById(R.id.file_picker_text);
            text.setSingleLine(true);
            text.setText(folder.getName());
            // Rows only ever hold directories, so every row gets the folder icon.
            if (folder.isDirectory()) {
                image.setImageResource(R.drawable.folder);
            }
            return convertView;
        }
    }
}
