/*
 * Robolectric tests that start MainActivity through the manifest's launcher intent and check its
 * screen setup, camera permission handling, torch, layout sizing, banner and options menu. launch
 * and armedCallback are shared with ScanResultTest: launch returns a controller already taken
 * through setup, and armedCallback shows what the scanner will hand its next decode to, so a test
 * can tell whether scanning is armed.
 */
package jp.obvinix.android.qrbarscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the activity that the manifest names as the launcher, as the host does. */
    static ActivityController<MainActivity> launch() {
        // Asserting the launcher intent's class fails the test if the manifest stops naming
        // MainActivity; setup() then takes the activity through create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The callback that the scanner hands the next decoded scan to. */
    static Object armedCallback(MainActivity activity) {
        // Reads the scanner view's private callback field and then the delegate inside it, so
        // these tests depend on those two field names in the scanner library.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.barcodeView.getBarcodeView(), "callback"), "delegate");
    }

    @Test
    public void launchShowsTheScannerAndAsksForTheCamera() {
        MainActivity activity = launch().get();
        assertNotNull(activity.findViewById(R.id.activity_main));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & 128) != 0);
        assertEquals(activity.getString(R.string.title), activity.getTitle().toString());
        // Scanning is armed as soon as the activity is up, before any permission answer.
        assertSame(activity.scanCallback, armedCallback(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The camera is asked for with request code 101, the code the permission-result test
        // answers with.
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void flashToggleSwitchesTheTorch() {
        MainActivity activity = launch().get();
        List<String> torch = new ArrayList<>();
        // This listener takes the place of any the activity set, so only this test's records are
        // seen.
        activity.barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch.add("on");
            }

            @Override
            public void onTorchOff() {
                torch.add("off");
            }
        });
        ToggleButton flash = activity.findViewById(R.id.btnFlash);
        flash.performClick();
        flash.performClick();
        // Two clicks must give exactly one on, then one off.
        assertEquals(List.of("on", "off"), torch);
    }

    @Test
    public void scannerFollowsTheLifecycleOnlyWithTheCamera() {
        // No camera permission is granted yet, so even after a pause and resume the scanner holds
        // no camera.
        MainActivity denied = launch().pause().resume().get();
        assertNull(denied.barcodeView.getBarcodeView().getCameraInstance());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission alone is not enough: Robolectric also needs a registered camera 0 for the
        // scanner to open one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertNotNull(activity.barcodeView.getBarcodeView().getCameraInstance());
        controller.pause();
        // Pausing must release the camera and resuming must open it again.
        assertNull(activity.barcodeView.getBarcodeView().getCameraInstance());
        controller.resume();
        assertNotNull(activity.barcodeView.getBarcodeView().getCameraInstance());
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionResultToastsTheFirstDenial() {
        MainActivity activity = launch().get();
        // Only "other", storage and audio are -1; the latest toast must be storage's, so neither
        // the unnamed entry before it nor audio after it may replace it.
        activity.onRequestPermissionsResult(101,
                new String[]{"other", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{-1, 0, -1, -1});
        assertEquals(activity.getString(R.string.permission_write_storage), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A camera entry at 0, and any answer under request code 7 instead of 101, show no toast
        // at all.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void windowFocusGivesTheScannerTheRoomLeft() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The scanner is sized when the window gains focus, so focus is given here by hand.
        controller.windowFocusChanged(true);
        View root = activity.findViewById(R.id.activity_main);
        // Worked: the scanner's height is the root's height less the flash button's and the ad
        // container's, and it must come out positive.
        int left = root.getHeight() - activity.findViewById(R.id.btnFlash).getHeight()
                - activity.findViewById(R.id.ad_view_container).getHeight();
        assertTrue(left > 0);
        assertEquals(left, activity.barcodeView.getLayoutParams().height);
        assertEquals(root.getWidth(), activity.barcodeView.getLayoutParams().width);
        assertEquals(activity.getString(R.string.ReadTips), activity.barcodeView.getStatusView().getText().toString());
    }

    @Test
    public void bannerLoadsOnceIntoItsContainer() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Runs the work the activity posted to the main looper before the banner is loaded by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        // loadBanner is private, so it is called by reflection; the container must then hold
        // exactly one child, the activity's adView.
        ReflectionHelpers.callInstanceMethod(activity, "loadBanner");
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertSame(activity.adView, container.getChildAt(0));
        assertTrue(activity.adView instanceof AdView);
        // Cycling pause and resume with a banner in place must not throw; the stub's lifecycle
        // methods do nothing.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void optionsMenuShowsAboutAndOpensPolicies() {
        MainActivity activity = launch().get();
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.barcodeView).getMenu();
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        // The about dialog's message is the version text, exactly "Ver : 1.0".
        assertEquals("Ver : 1.0", shadowOf(about).getMessage().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.policies));
        Intent policies = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policies.getAction());
        assertEquals(Uri.parse("https://developer.example/p/policies-qr-bar-scanner.html"), policies.getData());
    }
}
