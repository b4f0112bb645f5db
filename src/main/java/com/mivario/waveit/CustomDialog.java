/*
 * Shows a received wave in a dialog that ListenFragment builds. It shows either a list of file
 * rows through PreviewAdapter with save and discard buttons, or, when there are no rows, the text
 * message with a single dismiss button. onCreate picks the mode from the constructor arguments,
 * and rows take priority when both are present. Every button click closes the dialog, and discard
 * first hands the rows to Utils.deleteFiles.
 */
package com.mivario.waveit;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.utils.Utils;

import java.util.List;

public class CustomDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    private TextView title;
    private ListView list;
    private TextView message;
    private Button yes;
    private Button no;
    private Button dismiss;
    private List<RowItem> rowItems;
    private PreviewAdapter listAdapter;
    private String text;

    public CustomDialog(Activity activity, List<RowItem> rowItems, String text) {
        super(activity);
        this.activity = activity;
        this.rowItems = rowItems;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);

        title = findViewById(R.id.dialog_text_title);
        list = findViewById(R.id.dialog_list_preview);
        message = findViewById(R.id.dialog_edit_message);
        yes = findViewById(R.id.dialog_button_save);
        no = findViewById(R.id.dialog_button_discard);
        dismiss = findViewById(R.id.dialog_button_dismiss);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        dismiss.setOnClickListener(this);

        // With neither rows nor text, no branch runs, and the layout's own title and visibility
        // stay as inflated.
        if (rowItems != null && !rowItems.isEmpty()) {
            listAdapter = new PreviewAdapter(activity, rowItems);
            list.setAdapter(listAdapter);
            title.setText("Incoming Wave");
        } else if (text != null && !text.isEmpty()){
            list.setVisibility(View.GONE);
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            dismiss.setVisibility(View.VISIBLE);
            title.setText("Incoming Wave");
            message.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save only closes and reports, because ListenFragment already started the downloads
            // to these row paths before it built the dialog.
            case R.id.dialog_button_save:
                dismiss();
                Toast.makeText(activity, "File successfully saved", Toast.LENGTH_SHORT).show();
                break;
            case R.id.dialog_button_discard:
                Utils.deleteFiles(rowItems);
                dismiss();
                Toast.makeText(activity, "File discarded", Toast.LENGTH_SHORT).show();
                break;
            case R.id.dialog_button_dismiss:
                dismiss();
                break;
            default:
                break;
        }
        // Reached after every case, default included, so any click on one of the three registered
        // buttons closes the dialog.
        dismiss();
    }
}
