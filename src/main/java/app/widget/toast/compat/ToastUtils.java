/*
 * Shows a toast only when one is given, so a null toast is ignored.
 */
package app.widget.toast.compat;

import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Toast toast) {
        if (toast != null) {
            toast.show();
        }
    }
}
