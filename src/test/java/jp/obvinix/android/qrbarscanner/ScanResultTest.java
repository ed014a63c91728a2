/*
 * Robolectric tests of what follows a scan: the result dialog and each way out of it, the
 * rewriting of YouTube links, the web dialog and copying. Each test launches MainActivity through
 * MainActivityTest.launch, feeds text straight to its scan callback and reads dialogs, started
 * intents and toasts through Robolectric's shadows. The click helpers also check that every way
 * out closes the dialog and re-arms scanning, so a path that forgets either fails there.
 */
package jp.obvinix.android.qrbarscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import web.SimpleWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {
    /**
     * Its v parameter, abc123, is the id expected in the vnd.youtube intents and in the www
     * fallback.
     */
    private static final String YOUTUBE = "https://m.youtube.com/watch?v=abc123";

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = MainActivityTest.launch().get();
        // Clears any intents that launch started, so nextStarted sees only this test's.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Hands a scan to the app as the library's decoder does: decoding stops, then the callback runs. */
    private AlertDialog scan(String text) {
        activity.barcodeView.getBarcodeView().stopDecoding();
        // Only the text and QR format are filled in; raw bytes, points and the source image are
        // null.
        activity.scanCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void clickBrowser(AlertDialog dialog) {
        // The browser action is the dialog's custom view, a Button, not one of its three standard
        // buttons.
        click(dialog, shadowOf(dialog).getView());
    }

    private void click(AlertDialog dialog, int which) {
        click(dialog, dialog.getButton(which));
    }

    /** Every way out dismisses the result dialog and re-arms the scanner. */
    private void click(AlertDialog dialog, View wayOut) {
        wayOut.performClick();
        assertFalse(dialog.isShowing());
        assertSame(activity.scanCallback, MainActivityTest.armedCallback(activity));
    }

    private Uri nextStarted() {
        // Takes the next started intent and fails unless it is a view intent; with none started
        // the null leads to an exception.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private void assertNotUrlToast() {
        assertEquals(activity.getString(R.string.not_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Resets toasts so the next check sees only toasts shown after this one.
        ShadowToast.reset();
    }

    @Test
    public void scanShowsTheResultDialog() {
        AlertDialog dialog = scan("hello");
        assertTrue(dialog.isShowing());
        // The title is a custom TextView rather than the dialog's own title.
        assertEquals(activity.getString(R.string.reading_content), ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.browser), ((Button) shadowOf(dialog).getView()).getText().toString());
        assertEquals(activity.getString(R.string.view), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.clip), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void browserButtonOpensUrlsOutsideTheApp() {
        clickBrowser(scan("https://example.com/page"));
        assertEquals(Uri.parse("https://example.com/page"), nextStarted());
        clickBrowser(scan(YOUTUBE));
        // A mobile watch link is opened as vnd.youtube with its v value, abc123.
        assertEquals(Uri.parse("vnd.youtube:abc123"), nextStarted());
        clickBrowser(scan("https://m.youtube.com/feed"));
        // A YouTube address without a v parameter counts as no URL, just like plain text.
        assertNotUrlToast();
        clickBrowser(scan("hello"));
        assertNotUrlToast();
    }

    @Test
    public void youtubeFallsBackToTheWebWhenNoAppTakesIt() {
        Uri web = Uri.parse("https://www.youtube.com/watch?v=abc123");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registers a handler only for the www watch address, then makes unresolved starts throw,
        // so nothing takes vnd.youtube.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        clickBrowser(scan(YOUTUBE));
        // Both the browser button and View fall back to the www address with the same id, though
        // the scan was on m.youtube.com.
        assertEquals(web, nextStarted());
        click(scan(YOUTUBE), AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, nextStarted());
    }

    @Test
    public void viewOpensUrlsInAWebViewDialog() {
        click(scan("https://example.com/page"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog webDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The web dialog has its own custom title and the WebView as its view.
        assertEquals(activity.getString(R.string.title_sub), ((TextView) shadowOf(webDialog).getCustomTitleView()).getText().toString());
        WebView webView = (WebView) shadowOf(webDialog).getView();
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("https://example.com/page", shadowWebView.getLastLoadedUrl());
        assertTrue(shadowWebView.getWebViewClient() instanceof SimpleWebViewClient);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        shadowWebView.pushEntryToHistory("https://example.com/page");
        shadowWebView.pushEntryToHistory("https://example.com/next");
        // Worked: with history page then next, back moves to page, forward to next, and the second
        // forward finds nothing ahead, so each move counts once.
        webDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        webDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        webDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertEquals(1, shadowWebView.getGoForwardInvocations());
        // Back and forward leave the dialog open; only neutral closes it and destroys the WebView.
        assertTrue(webDialog.isShowing());
        webDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(webDialog.isShowing());
        assertTrue(shadowWebView.wasDestroyCalled());
    }

    @Test
    public void viewOpensYoutubeInItsAppAndRejectsNonUrls() {
        click(scan(YOUTUBE), AlertDialog.BUTTON_POSITIVE);
        // With activity checks off, the vnd.youtube start is recorded whether or not anything
        // handles it.
        assertEquals(Uri.parse("vnd.youtube:abc123"), nextStarted());
        click(scan("https://m.youtube.com/feed"), AlertDialog.BUTTON_POSITIVE);
        assertNotUrlToast();
        click(scan("hello"), AlertDialog.BUTTON_POSITIVE);
        assertNotUrlToast();
    }

    @Test
    public void closeDismisses() {
        click(scan("hello"), AlertDialog.BUTTON_NEUTRAL);
        // Close must not toast, unlike copy or a rejected URL.
        assertNull(ShadowToast.getLatestToast());
        // The back key and a tap outside cancel the dialog.
        scan("hello").cancel();
        // The cancel listener runs through the main looper, so it is idled before checking that
        // scanning is re-armed.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.scanCallback, MainActivityTest.armedCallback(activity));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        click(scan("hello"), AlertDialog.BUTTON_NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the scanned text exactly, and a clip_msg toast confirms the copy.
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.clip_msg), ShadowToast.getTextOfLatestToast());
    }
}
