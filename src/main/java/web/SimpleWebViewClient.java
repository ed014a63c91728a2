package web;

import android.webkit.WebViewClient;

/**
 * Keeps the pages that the web dialog's WebView opens inside that WebView.
 */
public class SimpleWebViewClient extends WebViewClient {
}
