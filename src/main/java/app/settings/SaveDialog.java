/*
 * Dialog that asks for a file name and a sound type before saving. It fills a spinner with four
 * type labels, starts on the last one, and proposes a name made of the base name, a space and the
 * chosen label. Changing the type rewrites the name only if the user has not edited it. On Save
 * the choice goes back through the Message: the name text in obj and the type position in arg1,
 * sent to the message's target.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import royal.thakor.ringtonemaker.R;

public class SaveDialog extends Dialog {
    public Message message;
    public EditText nameInput;
    public String baseName;
    public Spinner typeSpinner;
    /**
     * Position whose label was last written into the name box; updateFilename compares against it
     * to tell an untouched name from an edited one.
     */
    public int selectedIndex;
    /**
     * Labels in the order type_music, type_alarm, type_notification, type_ringtone; a position in
     * this list is what arg1 carries.
     */
    public ArrayList<String> typeNames;

    public SaveDialog(Context context, Resources resources, String filename, Message message) {
        super(context);
        setContentView(R.layout.save_dialog);
        setTitle(Html.fromHtml("<font color='#FFFFFF'>Save As:</font>"));
        this.typeNames = new ArrayList<>();
        this.typeNames.add(resources.getString(R.string.type_music));
        this.typeNames.add(resources.getString(R.string.type_alarm));
            this.typeNames.add(resources.getString(R.string.type_notification));
            this.typeNames.add(resources.getString(R.string.type_ringtone));
            this.nameInput = (EditText) findViewById(R.id.filename);
            this.baseName = filename;
            ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, this.typeNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.typeSpinner = (Spinner) findViewById(R.id.sp_ringtone_type);
            this.typeSpinner.setAdapter(arrayAdapter);
            // Position 3, the type_ringtone label, is the default; selectedIndex is set to match
            // before the first name is written.
            this.typeSpinner.setSelection(3);
            this.selectedIndex = 3;
            // With false the name is always written, e.g. base "song" and a label "Ringtone" give
            // "song Ringtone".
            updateFilename(false);
            // If the spinner later reports its initial selection, the name still matches and is
            // rewritten unchanged.
            this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    updateFilename(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            Button save = (Button) findViewById(R.id.btn_save);
            save.setOnClickListener(this.saveListener);
            Button cancel = (Button) findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(this.cancelListener);
            // Assigned last; clicks can only arrive after the constructor has returned.
            this.message = message;
        }

    public final void updateFilename(boolean fromSpinner) {
        if (fromSpinner) {
            Editable text = this.nameInput.getText();
            // Keep a name the user has edited
            if (!(this.baseName + " " + this.typeNames.get(this.selectedIndex)).contentEquals(text)) {
                return;
            }
        }
        int position = this.typeSpinner.getSelectedItemPosition();
        this.nameInput.setText(this.baseName + " " + this.typeNames.get(position));
        // selectedIndex follows the spinner only when the name has been rewritten.
        this.selectedIndex = this.typeSpinner.getSelectedItemPosition();
    }

    public View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
            // obj receives the Editable from the box, not a String.
            SaveDialog.this.message.obj = SaveDialog.this.nameInput.getText();
            SaveDialog.this.message.arg1 = SaveDialog.this.typeSpinner.getSelectedItemPosition();
            // Sent before dismissing; Cancel only dismisses, so nothing is sent on that path.
            SaveDialog.this.message.sendToTarget();
            SaveDialog.this.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SaveDialog.this.dismiss();
        }
    };
}
