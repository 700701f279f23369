/*
 * A dialog bound to an AppCompatActivity, which the constructor passes on as the dialog's context.
 */
package cm.lib.view;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Base of the app's dialogs, shown over the activity that creates it.
 */
public class CMDialog extends AppCompatDialog {

    public CMDialog(AppCompatActivity activity) {
        super(activity);
    }
}
