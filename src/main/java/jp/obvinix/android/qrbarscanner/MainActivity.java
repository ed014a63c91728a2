/*
 * Runs a portrait camera scanner with an adaptive banner ad under it. onCreate starts a single
 * decode with scanCallback. Each decoded text opens a dialog with four actions: open it externally
 * (YouTube links go through the YouTube app scheme), show it in a WebView dialog, close, or copy
 * it to the clipboard. On API 23+ the camera permission is requested at runtime. onPause and
 * onResume touch the camera view only while that permission is held. onWindowFocusChanged sizes
 * the scanner to the height left after the flash toggle and the ad container.
 */
package jp.obvinix.android.qrbarscanner;

import about.AboutDialogHelper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.List;

import web.SimpleWebViewClient;
import web.WebBackListener;
import web.WebCloseListener;
import web.WebForwardListener;

/**
 * Portrait scanner screen. Every way out of the result dialog ends by passing scanCallback back to
 * barcodeView.decodeSingle, the same call made in onCreate.
 */
public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Created in onCreate and used only by the about menu item.
     */
    public AboutDialogHelper aboutHelper;
    public FrameLayout adContainer;
    /**
     * Stays null until loadBanner runs from the runnable posted in onCreate, which is why onPause,
     * onResume and onDestroy check it for null.
     */
    public AdView adView;
    public CompoundBarcodeView barcodeView;
    /**
     * setTorchOn and setTorchOff switch the torch, then notify the view's torch listener if it has
     * one.
     */
    public CompoundButton.OnCheckedChangeListener flashListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                MainActivity.this.barcodeView.setTorchOn();
                return;
            }
            MainActivity.this.barcodeView.setTorchOff();
        }
    };
    /**
     * possibleResultPoints is left empty, so only barcodeResult reacts to a scan.
     */
    public BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> results) {
        }

        @Override
        public void barcodeResult(final BarcodeResult barcodeResult) {
            // The text can be null. The browser and view handlers test for that before any URL
            // work, while the clip handler copies it unchanged.
            final String charSequence = barcodeResult.getText();
            final Button button = new Button(MainActivity.this);
            button.setText(R.string.browser);
            final TextView textView = new TextView(MainActivity.this);
            textView.setText(MainActivity.this.getString(R.string.reading_content));
            textView.setTextSize(20.0f);
            textView.setTextColor(Color.BLUE);
            // Gravity value 1 centres the title horizontally.
            textView.setGravity(1);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCustomTitle(textView);
            builder.setMessage(charSequence);
            // The custom view places the browser button in the dialog body, and its listener is
            // attached after show() so it can dismiss the shown dialog.
            builder.setView(button);
            // The three standard buttons get null listeners here and real ones through getButton
            // after show(), because those buttons exist only once the dialog is shown. The later
            // listeners replace the default dismiss, so each handler calls dismiss itself.
            builder.setPositiveButton(R.string.view, null);
            builder.setNeutralButton(R.string.close, null);
            builder.setNegativeButton(R.string.clip, null);
            // The back key and a tap outside cancel the dialog without a button, so this re-arms
            // scanning for them.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    MainActivity.this.barcodeView.decodeSingle(MainActivity.this.scanCallback);
                }
            });
            final AlertDialog show = builder.show();
            // Browser button. A valid URL whose host is not m.youtube.com goes to an external VIEW
            // intent. An m.youtube.com URL containing v= goes to the YouTube app scheme. Anything
            // else, including an m.youtube.com URL without v=, shows the not_url toast.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show.dismiss();
                    if (charSequence != null) {
                        // Uri.parse and getHost are reached only for text that URLUtil accepts as
                        // a URL.
                        if (URLUtil.isValidUrl(charSequence)) {
                            Uri uri = Uri.parse(charSequence);
                            if (!"m.youtube.com".equals(uri.getHost())) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(uri);
                                try {
                                    // If no app handles the URI, this shows the not_url toast
                                    // instead of crashing.
                                    MainActivity.this.startActivity(intent);
                                } catch (ActivityNotFoundException unused) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.not_url), Toast.LENGTH_SHORT).show();
                                }
                            } else if (charSequence.indexOf("v=") != -1) {
                                String videoId = charSequence.split("v=")[1];
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("vnd.youtube:" + videoId));
                                try {
                                    MainActivity.this.startActivity(intent);
                                } catch (ActivityNotFoundException unused) {
                                    // No app handles the YouTube scheme: open the video page instead
                                    intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                                    MainActivity.this.startActivity(intent);
                                }
                            } else {
                                Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.not_url), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.not_url), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after every branch, including the toast branches and a null text.
                    MainActivity.this.barcodeView.decodeSingle(MainActivity.this.scanCallback);
                }
            });
            // Button -1 is the positive "view" button. It handles m.youtube.com links like the
            // browser button, but opens any other valid URL inside a WebView dialog instead of an
            // external app.
            show.getButton(-1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show.dismiss();
                    String str = charSequence;
                    if (str != null) {
                        if (URLUtil.isValidUrl(str)) {
                            if ("m.youtube.com".equals(Uri.parse(charSequence).getHost())) {
                                if (charSequence.indexOf("v=") != -1) {
                                    String videoId = charSequence.split("v=")[1];
                                    Intent intent2 = new Intent("android.intent.action.VIEW");
                                    intent2.setData(Uri.parse("vnd.youtube:" + videoId));
                                    try {
                                        MainActivity.this.startActivity(intent2);
                                    } catch (ActivityNotFoundException unused) {
                                        // No app handles the YouTube scheme: open the video page instead
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("https://www.youtube.com/watch?v=");
                                        sb.append(videoId);
                                        intent2.setData(Uri.parse(sb.toString()));
                                        MainActivity.this.startActivity(intent2);
                                    }
                                } else {
                                    // Duration 0 is Toast.LENGTH_SHORT.
                                    Toast makeText = Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.not_url), 0);
                                    makeText.show();
                                }
                            } else {
                                // This builds a second dialog that holds a WebView with JavaScript
                                // enabled, a blue centred title, and ▶, close and ◀ buttons.
                                Context context = MainActivity.this;
                                final TextView titleView = new TextView(context);
                                titleView.setText(context.getString(R.string.title_sub));
                                titleView.setTextSize(20.0f);
                                titleView.setTextColor(Color.BLUE);
                                titleView.setGravity(1);
                                final WebView webView = new WebView(context);
                                webView.loadUrl(charSequence);
                                webView.setWebViewClient(new SimpleWebViewClient());
                                AlertDialog.Builder webBuilder = new AlertDialog.Builder(context);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webBuilder.setView(webView);
                                webBuilder.setCustomTitle(titleView);
                                webBuilder.setPositiveButton("▶", null);
                                webBuilder.setNeutralButton(R.string.close, null);
                                webBuilder.setNegativeButton("◀", null);
                                AlertDialog webDialog = webBuilder.show();
                                // Let the WebView take focus and the soft keyboard
                                webDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                // Button -1 (▶), -3 (close) and -2 (◀) are wired after show() for
                                // the same reason as the result dialog. The close listener also
                                // receives the dialog so it can close it together with the
                                // WebView.
                                webDialog.getButton(-1).setOnClickListener(new WebForwardListener(webView));
                                webDialog.getButton(-3).setOnClickListener(new WebCloseListener(webDialog, webView));
                                webDialog.getButton(-2).setOnClickListener(new WebBackListener(webView));
                            }
                        } else {
                            Toast makeText2 = Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.not_url), 0);
                            makeText2.show();
                        }
                    }
                    // This is reached right after the WebView dialog opens, so scanning restarts
                    // while the page is still on screen.
                    MainActivity.this.barcodeView.decodeSingle(MainActivity.this.scanCallback);
                }
            });
            // Button -3 is the neutral close button, which only dismisses the dialog and restarts
            // scanning.
            show.getButton(-3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show.dismiss();
                    MainActivity.this.barcodeView.decodeSingle(MainActivity.this.scanCallback);
                }
            });
            // Button -2 is the negative clip button. It copies the raw text under the label "text"
            // and then shows a toast with duration 1, which is Toast.LENGTH_LONG.
            show.getButton(-2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show.dismiss();
                    ((ClipboardManager) MainActivity.this.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text", charSequence));
                    Toast makeText = Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.clip_msg), 1);
                    makeText.show();
                    MainActivity.this.barcodeView.decodeSingle(MainActivity.this.scanCallback);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Must exist before the options menu can be used, since onOptionsItemSelected reads it
        // without a null check.
        this.aboutHelper = new AboutDialogHelper();
        // Keep the screen on while scanning
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.title));
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Posting defers loadBanner until after layout, so adContainer.getWidth() usually returns
        // a measured width. loadBanner still falls back to the screen width when that width is 0.
        this.adContainer.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.loadBanner();
            }
        });
        this.barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        // Decoding starts here even before the permission is granted. The camera itself only runs
        // once onResume sees the permission.
        this.barcodeView.decodeSingle(this.scanCallback);
        ((CompoundButton) findViewById(R.id.btnFlash)).setOnCheckedChangeListener(this.flashListener);
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> arrayList = new ArrayList<>();
            // A non-zero result means the permission is not granted (PERMISSION_GRANTED is 0).
            // Only then is the request made, under code 101, which onRequestPermissionsResult
            // checks.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                arrayList.add("android.permission.CAMERA");
            }
            if (!arrayList.isEmpty()) {
                ActivityCompat.requestPermissions(this, arrayList.toArray(new String[0]), 101);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Shows the app name and "Ver : " plus versionName. If the package lookup fails, the
        // exception is only printed and no dialog appears.
        if (itemId == R.id.about) {
            AboutDialogHelper aboutDialogHelper = this.aboutHelper;
            String string = getString(R.string.app_name);
            try {
                String packageName = getPackageName();
                StringBuilder sb = new StringBuilder();
                sb.append("Ver : ");
                sb.append(getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName);
                aboutDialogHelper.show(this, string, sb.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (itemId == R.id.policies) {
            // Opens the policies page in whichever app handles VIEW for an https URI.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://developer.example/p/policies-qr-bar-scanner.html")));
        }
        // Both menu branches, and any other item, still fall through to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy so the banner releases its resources with the
        // activity.
        AdView adView2 = this.adView;
        if (adView2 != null) {
            adView2.destroy();
        }
        super.onDestroy();
        // Only a hint to the runtime to collect garbage; it does not guarantee a collection.
        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // This runs on both gaining and losing focus and recomputes the size each time. Example: a
        // root of 1800 px, a flash button of 150 px and an ad container of 150 px leave 1500 px
        // for the scanner, at full root width.
        int width = findViewById(R.id.activity_main).getWidth();
        int height = findViewById(R.id.activity_main).getHeight() - findViewById(R.id.btnFlash).getHeight() - findViewById(R.id.ad_view_container).getHeight();
        this.barcodeView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        this.barcodeView.setStatusText(getString(R.string.ReadTips));
    }

    /**
     * Builds the banner and sizes it as an anchored adaptive banner for the current orientation,
     * from the container width converted to dp.
     */
    private void loadBanner() {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.admob_unit_id));
        // Clearing the container first keeps exactly one AdView in it if this runs again.
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        float f = displayMetrics.density;
        float width = (float) this.adContainer.getWidth();
        if (width == 0.0f) {
            width = (float) displayMetrics.widthPixels;
        }
        // Pixels are divided by density to get dp. For example, 1080 px at density 3.0 requests a
        // 360 dp wide banner.
        AdSize currentOrientationAnchoredAdaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (width / f));
        this.adView.setAdSize(currentOrientationAnchoredAdaptiveBannerAdSize);
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onPause() {
        AdView adView2 = this.adView;
        if (adView2 != null) {
            adView2.pause();
        }
        // Pausing the camera view is skipped while the permission is missing, matching onResume.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission("android.permission.CAMERA") == 0) {
            this.barcodeView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Returning from the system permission dialog resumes the activity, so a freshly granted
        // camera permission takes effect here.
        super.onResume();
        AdView adView2 = this.adView;
        if (adView2 != null) {
            adView2.resume();
        }
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission("android.permission.CAMERA") == 0) {
            // The camera view is resumed only when the SDK is below 23 or the camera permission is
            // granted.
            this.barcodeView.resume();
        }
    }

    /**
     * Only request code 101 is handled, and onCreate uses it only for CAMERA. The location,
     * storage and audio branches show their own toasts for those permissions if they ever appear
     * in this result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty grantResults array skips all checks, so nothing is shown.
            if (grantResults.length > 0) {
                for (int index = 0; index < permissions.length; index++) {
                    int grantResult = grantResults[index];
                    String permission = permissions[index];
                    // kind stays -1 for any permission not listed, and such entries are passed
                    // over silently.
                    int kind = -1;
                    switch (permission) {
                        case "android.permission.ACCESS_FINE_LOCATION":
                            kind = 0;
                            break;
                        case "android.permission.CAMERA":
                            kind = 1;
                            break;
                        case "android.permission.WRITE_EXTERNAL_STORAGE":
                            kind = 2;
                            break;
                        case "android.permission.RECORD_AUDIO":
                            kind = 3;
                            break;
                        default:
                            break;
                    }
                    // Each denied permission shows a long toast and returns, so at most one denial
                    // is reported per result.
                    if (kind == 0) {
                        if (grantResult != 0) {
                            Toast.makeText(this, getString(R.string.permission_location), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (kind == 1) {
                        if (grantResult != 0) {
                            Toast.makeText(this, getString(R.string.permission_camera), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (kind == 2) {
                        if (grantResult != 0) {
                            Toast.makeText(this, getString(R.string.permission_write_storage), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (kind == 3 && grantResult != 0) {
                        Toast.makeText(this, getString(R.string.permission_rec_audio), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }
}
