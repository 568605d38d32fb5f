/*
 * Save dialog for a single file name. It fills the name box with the given default; Save sends the
 * box's text to the Message's target and closes the dialog, and Cancel just closes it.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import royal.thakor.ringtonemaker.R;

public class VideoSaveDialog extends Dialog {
    public Message message;
    public EditText nameInput;
    public String defaultName;

    public VideoSaveDialog(Context context, String filename, Message message) {
        super(context);
        setContentView(R.layout.save_dialog_video);
        setTitle("Save As");
        this.nameInput = (EditText) findViewById(R.id.filename);
        this.defaultName = filename;
        Editable text = this.nameInput.getText();
        // Replaces the text only when the layout's box does not already hold the default name.
        if (!this.defaultName.contentEquals(text)) {
            this.nameInput.setText(this.defaultName);
        }
        Button save = (Button) findViewById(R.id.btn_save);
        save.setOnClickListener(this.saveListener);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this.cancelListener);
        // Stored after the listeners are attached; clicks arrive only once the constructor has
        // returned.
        this.message = message;
    }

    public View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike SaveDialog, only obj is filled; arg1 keeps whatever the caller set.
            VideoSaveDialog.this.message.obj = VideoSaveDialog.this.nameInput.getText();
            VideoSaveDialog.this.message.sendToTarget();
            VideoSaveDialog.this.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoSaveDialog.this.dismiss();
        }
    };
}
