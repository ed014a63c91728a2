/*
 * Click handler bound at construction to one WebView; a click when no page lies ahead of the
 * current one in that view's history does nothing.
 */
package web;

import android.view.View;
import android.webkit.WebView;

/**
 * Moves the WebView forward through its history, when it can go that way.
 */
public class WebForwardListener implements View.OnClickListener {
    private final WebView webView;

    public WebForwardListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View view) {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }
}
