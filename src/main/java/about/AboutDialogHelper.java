/*
 * Builds and shows a one-button alert from the caller's title and message; the OK button has no
 * listener, so it only closes the dialog.
 */
package about;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the about dialog: the app's name as its title and its version as the message.
 */
public class AboutDialogHelper {
    public void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
