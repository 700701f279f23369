/*
 * Shows a non-cancelable message box and reports which of three controls closed it as an integer
 * choice. showMessage stores the text and listener before it calls show, because onCreate reads
 * message when it builds the view.
 */
package com.project.cmpixel.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cm.lib.view.CMDialog;

import com.project.cmpixel.R;

public class MsgAlertDialog extends CMDialog {

    public ChoiceListener listener;
    public String message;

    public MsgAlertDialog(AppCompatActivity activity) {
        super(activity);
    }

    public void showMessage(String message, ChoiceListener listener) {
        this.message = message;
        this.listener = listener;
        show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_alert);
        setCancelable(false);

        TextView tvMessage = findViewById(R.id.tv_msg_content);
        tvMessage.setText(message);

        // Each handler dismisses first and then reports its choice; with a null listener a tap
        // only closes the dialog.
        findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onChoice(1);
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onChoice(0);
            }
        });
        // The close icon reports 2, which is distinct from the explicit no button's 0.
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onChoice(2);
            }
        });
    }

    /**
     * choice is 1 for yes, 0 for no, 2 for the close icon.
     */
    public interface ChoiceListener {
        void onChoice(int choice);
    }
}
