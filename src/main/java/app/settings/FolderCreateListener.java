/*
 * Click handler for a new-folder dialog. It reads the typed name, creates that folder under the
 * picker's current folder, and on success makes the new folder current, refreshes the picker and
 * closes the dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import royal.thakor.ringtonemaker.edit.FilePicker;

public class FolderCreateListener implements View.OnClickListener {
    public final EditText nameInput;
    public final AlertDialog dialog;
    public final FilePicker picker;

    public FolderCreateListener(FilePicker picker, EditText nameInput, AlertDialog dialog) {
        this.picker = picker;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String name = nameInput.getText().toString().trim();
        // A blank or all-space name does nothing and leaves the dialog open.
        if (name.equals("")) {
            return;
        }
        File folder = new File(picker.currentFolder, name);
        // Any existing entry with that name, file or folder, is refused and the dialog stays open
        // so the name can be changed.
        if (folder.exists()) {
            Toast.makeText(picker, "Already exist Folder", Toast.LENGTH_SHORT).show();
            return;
        } else if (folder.mkdirs()) {
            picker.currentFolder = folder;
            picker.refreshFolders();
            Toast.makeText(picker, "Success create folder", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        } else {
            Toast.makeText(picker, "Error create folder", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
