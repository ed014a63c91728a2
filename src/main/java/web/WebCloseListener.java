/*
 * Click handler that dismisses the given dialog, then destroys its WebView, so the view is off
 * screen before teardown; the destroyed WebView must not be used after a click.
 */
package web;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

/**
 * Dismisses the web dialog and destroys the WebView that it showed.
 */
public class WebCloseListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final WebView webView;

    public WebCloseListener(AlertDialog dialog, WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.webView.destroy();
    }
}
