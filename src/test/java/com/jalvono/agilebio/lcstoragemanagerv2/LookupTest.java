/*
 * Drives MainActivity's lookup tabs end to end against a local HTTP storage service started for
 * each test, and checks the details dialogs the app opens. Each test types a code through
 * UserActions.lookUp, then polls with waitForDialogs or waitForToast, because a lookup finishes on
 * a background request and shows its result through the main looper. Dialogs come from
 * Robolectric's record of shown dialogs, kept only if they hold a close_details view, so within
 * one test the count grows with every lookup. The barcodescan preferences are read to see which
 * barcode type the last lookup saved.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.click;
import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.waitFor;
import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lookups and the details dialog, against the storage service's stand-in. */
@RunWith(AppTestRunner.class)
public class LookupTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server on its own port.
     */
    HttpServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The service starts before the activity is built, so the URL and key that startService
        // writes to apisettings are already there for the lookups.
        server = UserActions.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Zero means the server stops without waiting for exchanges still in progress.
        server.stop(0);
    }

    void lookUp(int tab, String code) {
        UserActions.lookUp(activity, tab, code);
    }

    /**
     * Keeps, in the order Robolectric recorded them, the shown dialogs whose layout has a
     * close_details view. Closed dialogs stay in this list, as the later counts of 2 and 3 in the
     * swipe test show.
     */
    static List<Dialog> detailsDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.close_details) != null) shown.add(dialog);
        }
        return shown;
    }

    /**
     * Polls until exactly count details dialogs exist and returns the newest one. For example,
     * after two earlier lookups, waitForDialogs(3) returns the third. Because the wait is for an
     * exact count, an extra dialog also ends in a timeout.
     */
    static Dialog waitForDialogs(int count) throws InterruptedException {
        waitFor(() -> detailsDialogs().size() == count);
        return detailsDialogs().get(count - 1);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * These are the preferences in which the tests find the last lookup's myBarcode and
     * myBarcodeType.
     */
    SharedPreferences barcodescan() {
        return activity.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
    }

    @Test
    public void allCodesLookupShowsOneDialogPerMatchAndSendsNothingForABlankField() throws Exception {
        // A blank field sends no lookup, so no myBarcode value is stored.
        lookUp(R.id.all_barcode, "");
        assertFalse(barcodescan().contains("myBarcode"));

        lookUp(R.id.all_barcode, "12/SA");
        Dialog dialog = waitForDialogs(1);
        assertEquals("12/SA", text(dialog, R.id.barcode));
        assertEquals("Serum A", text(dialog, R.id.label));
        assertEquals("Main", text(dialog, R.id.storage));
        assertEquals("Lab 1 > Freezer -80", text(dialog, R.id.equipment));
        // A lookup from the All codes tab records its type as main.
        assertEquals("main", barcodescan().getString("myBarcodeType", ""));

        // UC-0012 is the unique code of serum 12 and the aliquot barcode of aliquot 3.
        lookUp(R.id.all_barcode, "UC-0012");
        // The code matches two records, so this lookup opens two more dialogs, three in all.
        waitForDialogs(3);
        List<String> labels = new ArrayList<>();
        // Only the two newest dialogs belong to this lookup, and their order is not fixed, so the
        // labels are checked by membership.
        for (Dialog d : detailsDialogs().subList(1, 3)) labels.add(text(d, R.id.label));
        assertTrue(labels.contains("Serum A"));
        assertTrue(labels.contains("Aliquot of serum 12"));
    }

    @Test
    public void uniqueCodeLookupShowsTheTubeOrSaysNotFound() throws Exception {
        lookUp(R.id.optional_unique_code, "UC-0007");
        Dialog dialog = waitForDialogs(1);
        assertEquals("Plasma B", text(dialog, R.id.label));
        assertEquals("Secondary", text(dialog, R.id.storage));
        // The tube stands at two positions, so the grid adapter holds two items.
        assertEquals(2, ((GridView) dialog.findViewById(R.id.gridPositions)).getAdapter().getCount());
        assertEquals("uniqueCode", barcodescan().getString("myBarcodeType", ""));

        lookUp(R.id.optional_unique_code, "UC-9999");
        // An unknown code gives a toast and opens no dialog.
        waitForToast("Tube not found!");

        // The recorded toasts are cleared so the next wait cannot match the earlier toast. Then a
        // key is stored that the service refuses.
        ShadowToast.reset();
        activity.getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit().putString("myKey", "wrong").commit();
        lookUp(R.id.optional_unique_code, "UC-0012");
        waitForToast("Tube not found!");
        // A refused key is reported as not found as well, and opens no dialog, so the count stays
        // at one.
        assertEquals(1, detailsDialogs().size());
    }

    @Test
    public void generalAndAliquotTabsLookUpTheirOwnBarcodes() throws Exception {
        lookUp(R.id.labcollector_barcode, "12/SA");
        assertEquals("Serum A", text(waitForDialogs(1), R.id.label));
        // The General tab records its type as generalBarcode.
        assertEquals("generalBarcode", barcodescan().getString("myBarcodeType", ""));

        lookUp(R.id.aliquot2, "UC-0012");
        assertEquals("Aliquot of serum 12", text(waitForDialogs(2), R.id.label));
        // The aliquot tab records its type as aliquotBarcode.
        assertEquals("aliquotBarcode", barcodescan().getString("myBarcodeType", ""));

        // UC-0012 is a unique code and an aliquot barcode, not a general barcode, so the General
        // tab finds nothing.
        lookUp(R.id.labcollector_barcode, "UC-0012");
        waitForToast("Tube not found!");
    }

    @Test
    public void detailsDialogShowsPositionsAndClosesByButtonOrSwipe() throws Exception {
        lookUp(R.id.optional_unique_code, "UC-0007");
        Dialog dialog = waitForDialogs(1);
        GridView grid = dialog.findViewById(R.id.gridPositions);
        // Clicking the item at index 1 toasts that position's name.
        grid.performItemClick(null, 1, 1);
        assertEquals("C3", ShadowToast.getTextOfLatestToast());
        // click looks up the button within the dialog's content view, then runs the main looper so
        // the dismiss takes effect.
        click(dialog.findViewById(android.R.id.content), R.id.close_details);
        assertFalse(dialog.isShowing());

        lookUp(R.id.optional_unique_code, "UC-0007");
        dialog = waitForDialogs(2);
        // A 400-pixel swipe to the right over the close view dismisses the dialog.
        UserActions.swipe(dialog.findViewById(R.id.close), 400);
        assertFalse(dialog.isShowing());

        // A General lookup's dialog goes to BarcodeScan on a left swipe.
        lookUp(R.id.labcollector_barcode, "12/SA");
        dialog = waitForDialogs(3);
        UserActions.swipe(dialog.findViewById(R.id.close), -400);
        // A left swipe finishes with BarcodeScan as the next started activity, carrying the
        // fragment extra general.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScan.class.getName(), next.getComponent().getClassName());
        assertEquals("general", next.getStringExtra("fragment"));
    }

    @Test
    public void removalIsOfferedOnlyForOneStoredRecordWithAVolume() throws Exception {
        // Each index pairs a code with the expected visibility of its removeVolume and removeTube
        // views. UC-0012 shows both, UC-0007 and UC-0020 show neither, and UC-0009 shows only
        // removeTube, with removeVolume INVISIBLE rather than GONE.
        String[] codes = {"UC-0012", "UC-0007", "UC-0020", "UC-0009"};
        int[] volumeShown = {View.VISIBLE, View.GONE, View.GONE, View.INVISIBLE};
        int[] removalShown = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < codes.length; i++) {
            lookUp(R.id.optional_unique_code, codes[i]);
            // Each lookup adds one dialog, so the i-th code's dialog is number i + 1.
            Dialog dialog = waitForDialogs(i + 1);
            // The code is passed as the assertion message, so a failure names its case.
            assertEquals(codes[i], volumeShown[i], dialog.findViewById(R.id.removeVolume).getVisibility());
            assertEquals(codes[i], removalShown[i], dialog.findViewById(R.id.removeTube).getVisibility());
            // The volume row opens the volume panel only where removal is offered.
            click(dialog.findViewById(android.R.id.content), R.id.volume_layouts);
            assertEquals(codes[i], removalShown[i], dialog.findViewById(R.id.volume_layout).getVisibility());
        }
        // A General-tab lookup of 7/SA comes last. Its volume row does not open the panel either.
        lookUp(R.id.labcollector_barcode, "7/SA");
        Dialog dialog = waitForDialogs(codes.length + 1);
        click(dialog.findViewById(android.R.id.content), R.id.volume_layouts);
        assertEquals(View.GONE, dialog.findViewById(R.id.volume_layout).getVisibility());
    }

    @Test
    public void codesWithASpaceAreLookedUpAndTheirVolumeTaken() throws Exception {
        // With the space in the code, the General tab finds nothing, while the unique-code tab
        // finds Serum C.
        lookUp(R.id.labcollector_barcode, "UC 0030");
        waitForToast("Tube not found!");
        lookUp(R.id.optional_unique_code, "UC 0030");
        Dialog dialog = waitForDialogs(1);
        assertEquals("Serum C", text(dialog, R.id.label));
        ((EditText) dialog.findViewById(R.id.enterVolume1)).setText("1");
        // Taking 1 from this tube succeeds, so the code reaches the service with its space intact.
        click(dialog.findViewById(android.R.id.content), R.id.editVolume1);
        waitForToast("Volume edited!");
    }

    @Test
    public void takingVolumeLowersTheTubesVolumeButNeverBelowZero() throws Exception {
        lookUp(R.id.optional_unique_code, "UC-0012");
        Dialog dialog = waitForDialogs(1);
        View root = dialog.findViewById(android.R.id.content);
        // removeVolume opens the same volume panel that the volume row opens.
        click(root, R.id.removeVolume);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.volume_layout).getVisibility());
        for (String refused : new String[]{"", "0"}) {
            ((EditText) dialog.findViewById(R.id.enterVolume1)).setText(refused);
            // Both an empty field and zero are refused with a toast and leave the shown volume at
            // 10.
            click(root, R.id.editVolume1);
            assertEquals("Enter a positive quantity for volume!", ShadowToast.getTextOfLatestToast());
            assertEquals("10", text(dialog, R.id.volume));
        }

        ((EditText) dialog.findViewById(R.id.enterVolume1)).setText("2.5");
        // 10 minus 2.5 gives 7.5. The dialog shows the new volume right after the click, while the
        // success toast waits for the request.
        click(root, R.id.editVolume1);
        assertEquals("7.5", text(dialog, R.id.volume));
        waitForToast("Volume edited!");

        lookUp(R.id.optional_unique_code, "UC-0012");
        dialog = waitForDialogs(2);
        // A fresh lookup reads 7.5 back, so the service stored the new volume.
        assertEquals("7.5", text(dialog, R.id.volume));
        ((EditText) dialog.findViewById(R.id.enterVolume1)).setText("20");
        click(dialog.findViewById(android.R.id.content), R.id.editVolume1);
        // Taking 20 from 7.5 would give -12.5, but the shown volume stops at 0.
        assertEquals("0", text(dialog, R.id.volume));
    }

    @Test
    public void removingTheTubeAsksFirstThenTakesItOutOfStorage() throws Exception {
        lookUp(R.id.optional_unique_code, "UC-0012");
        Dialog dialog = waitForDialogs(1);
        View root = dialog.findViewById(android.R.id.content);
        // Remove tube first shows a confirmation panel, and No hides it again.
        click(root, R.id.removeTube);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete_layout).getVisibility());
        click(root, R.id.no);
        assertEquals(View.GONE, dialog.findViewById(R.id.delete_layout).getVisibility());

        click(root, R.id.removeTube);
        click(root, R.id.yes);
        // Yes finishes MainActivity and starts remove_samples.
        assertTrue(activity.isFinishing());
        Intent removal = shadowOf(activity).getNextStartedActivity();
        // remove_samples is built here from the recorded intent so that its request runs. On
        // success it toasts and starts MainActivity.
        remove_samples screen = Robolectric.buildActivity(remove_samples.class, removal).setup().get();
        waitForToast("Tube removed from Storage! Scan another tube?");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShadowToast.reset();
        // A new MainActivity now finds nothing for the same code, because the tube has left
        // storage.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        lookUp(R.id.optional_unique_code, "UC-0012");
        waitForToast("Tube not found!");
    }
}
