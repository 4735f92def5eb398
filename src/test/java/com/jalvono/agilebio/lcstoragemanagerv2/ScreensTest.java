/*
 * Covers MainActivity's start and tabs, the camera scan through actScanner and actCapture,
 * swipe-to-scan through BarcodeScan, and the camera, server URL and API key settings, without any
 * server. Robolectric records started activities instead of launching them, so each step takes the
 * next intent, checks its target with next, and either builds that activity or feeds it a result
 * with receiveResult. State passes between screens in the barcodescan and apisettings preferences,
 * for example isVisible for the camera button.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.RackScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, the camera scan, the swipe to scan and the settings screens. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    /**
     * Builds MainActivity with the given intent and runs it through setup. Passing null gives a
     * plain start.
     */
    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The fragment in container fragmen3 is the selected tab's page.
     */
    static Fragment shownTab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmen3);
    }

    /**
     * Takes the next recorded started intent and fails unless it targets expected.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the text of the scannedBarcode field inside a tab's form or the rack's form.
     */
    static String field(View form) {
        return ((EditText) form.findViewById(R.id.scannedBarcode)).getText().toString();
    }

    /**
     * commit writes isVisible before the next activity is built and reads it.
     */
    static void setCameraButton(boolean visible) {
        RuntimeEnvironment.getApplication().getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit()
                .putBoolean("isVisible", visible).commit();
    }

    @Test
    public void startShowsTheLookupTabsWithAllCodesFirst() {
        MainActivity activity = start(null);
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        // The app has four tabs; All codes is selected and shown by the Main fragment.
        assertEquals(4, tabs.getMenu().size());
        assertEquals(R.id.all_barcode, tabs.getSelectedItemId());
        assertTrue(shownTab(activity) instanceof Main);
    }

    @Test
    public void cameraButtonAsksForThePermissionThenFillsTheFieldWithTheScan() {
        setCameraButton(true);
        MainActivity activity = start(null);
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        // The same permission-then-scan flow is checked on three tabs.
        for (int tab : new int[]{R.id.all_barcode, R.id.optional_unique_code, R.id.labcollector_barcode}) {
            tabs.setSelectedItemId(tab);
            // Changing tabs runs a fragment transaction, so the looper must run before the form is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            View form = shownTab(activity).getView();
            // With CAMERA denied, the button requests that permission instead of opening the
            // scanner.
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            click(form, R.id.scanCamera);
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

            // With CAMERA granted, the button starts actScanner, and a RESULT_OK carrying result
            // fills the field.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            click(form, R.id.scanCamera);
            Intent scan = next(activity, actScanner.class);
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "12/SA"));
            assertEquals("12/SA", field(form));
        }
    }

    @Test
    public void scannerScansOnTheCaptureScreenAndReturnsTheCode() {
        // actScanner starts actCapture at once and passes its SCAN_RESULT back as result with
        // RESULT_OK.
        actScanner scanner = Robolectric.buildActivity(actScanner.class).setup().get();
        Intent capture = next(scanner, actCapture.class);
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "UC-0007"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("UC-0007", shadowOf(scanner).getResultIntent().getStringExtra("result"));

        scanner = Robolectric.buildActivity(actScanner.class).setup().get();
        // A cancelled capture is passed back as RESULT_CANCELED.
        shadowOf(scanner).receiveResult(next(scanner, actCapture.class), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        // The capture screen saves its state without failing.
        Robolectric.buildActivity(actCapture.class).setup().saveInstanceState(new Bundle()).pause().stop().destroy();
    }

    @Test
    public void swipeLeftScansThenOpensTheScreenItCameFromWithTheCode() {
        MainActivity activity = start(null);
        // A 400-pixel left swipe on the Main tab starts BarcodeScan with fragment main and
        // finishes MainActivity.
        UserActions.swipe(shownTab(activity).getView(), -400);
        Intent scan = next(activity, BarcodeScan.class);
        assertEquals("main", scan.getStringExtra("fragment"));
        assertTrue(activity.isFinishing());

        BarcodeScan barcodeScan = Robolectric.buildActivity(BarcodeScan.class,
                new Intent().putExtra("fragment", "sample")).setup().get();
        // For fragment sample, the scan result opens MainActivity on the unique-code tab, with the
        // code in its field.
        shadowOf(barcodeScan).receiveResult(next(barcodeScan, actScanner.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "UC-0007"));
        activity = start(next(barcodeScan, MainActivity.class));
        assertEquals(R.id.optional_unique_code, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals("UC-0007", field(shownTab(activity).getView()));

        barcodeScan = Robolectric.buildActivity(BarcodeScan.class, new Intent().putExtra("fragment", "aliquot")).setup().get();
        // On cancel, BarcodeScan still returns to MainActivity naming the fragment, but without an
        // outCode extra.
        shadowOf(barcodeScan).receiveResult(next(barcodeScan, actScanner.class), Activity.RESULT_CANCELED, null);
        Intent back = next(barcodeScan, MainActivity.class);
        assertEquals("aliquot", back.getStringExtra("fragment"));
        assertNull(back.getStringExtra("outCode"));

        barcodeScan = Robolectric.buildActivity(BarcodeScan.class, new Intent().putExtra("fragment", "scan")).setup().get();
        // For fragment scan, the result goes to RackScan instead. RackScan stores it in Session
        // and shows it in the rack_top field.
        shadowOf(barcodeScan).receiveResult(next(barcodeScan, actScanner.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "RACK-1"));
        RackScan rack = Robolectric.buildActivity(RackScan.class, next(barcodeScan, RackScan.class)).setup().get();
        assertEquals("RACK-1", new Session(rack).getBarcode());
        assertEquals("RACK-1", field(rack.findViewById(R.id.rack_top)));
    }

    @Test
    public void cameraSettingShowsOrHidesTheCameraButtons() {
        for (boolean visible : new boolean[]{true, false}) {
            // Each pass starts from the opposite setting, so clicking the switch flips it to the
            // value under test.
            setCameraButton(!visible);
            enable_camera setting = Robolectric.buildActivity(enable_camera.class).setup().get();
            ((Switch) setting.findViewById(R.id.camera_yes_no)).performClick();
            // The setting screen returns to MainActivity. Running the looper lets the tab's form
            // apply the preference.
            MainActivity activity = start(next(setting, MainActivity.class));
            shadowOf(Looper.getMainLooper()).idle();
            View form = shownTab(activity).getView();
            assertEquals(visible ? View.VISIBLE : View.GONE, form.findViewById(R.id.scanCamera).getVisibility());
            // RackScan follows the same preference.
            RackScan rack = Robolectric.buildActivity(RackScan.class).setup().get();
            assertEquals(visible ? View.VISIBLE : View.GONE, rack.findViewById(R.id.scanCamera).getVisibility());
        }
    }

    @Test
    public void serverUrlScreenShowsAndSavesTheUrl() {
        MainActivity activity = start(null);
        // A URL is stored first so the screen's prefilled value can be checked.
        activity.getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit().putString("myURL", "http://old").commit();
        shadowOf(activity).clickMenuItem(R.id.server_url);
        Lcurl lcurl = Robolectric.buildActivity(Lcurl.class, next(activity, Lcurl.class)).setup().get();
        // saveURL is a static field on Lcurl and is read without the instance.
        assertEquals("http://old", Lcurl.saveURL.getText().toString());
        Lcurl.saveURL.setText("http://127.0.0.1:8080");
        click(lcurl.getWindow().getDecorView(), R.id.saveUrl);

        // Saving opens UrlSaved, and the new URL is now in apisettings.
        UrlSaved saved = Robolectric.buildActivity(UrlSaved.class, next(lcurl, UrlSaved.class)).setup().get();
        assertEquals("http://127.0.0.1:8080",
                saved.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myURL", ""));
        // goHome returns to MainActivity.
        click(saved.getWindow().getDecorView(), R.id.goHome);
        next(saved, MainActivity.class);
    }

    @Test
    public void apiKeyScreenSavesTheKey() {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.api_key);
        // The API key menu item restarts MainActivity, which then shows the Lckey fragment.
        activity = start(next(activity, MainActivity.class));
        View form = shownTab(activity).getView();
        assertTrue(shownTab(activity) instanceof Lckey);
        ((EditText) form.findViewById(R.id.apiKey)).setText("secret");
        // saveKey writes myKey to apisettings and toasts.
        click(form, R.id.saveKey);
        assertEquals("secret", activity.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myKey", ""));
        assertEquals("Key saved!", ShadowToast.getTextOfLatestToast());
    }
}
