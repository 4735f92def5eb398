/*
 * Exercises RackScan, opened from MainActivity's rack menu item: sending codes at wheel positions,
 * auto mode's stepping, the list and its deletes, CSV export, the grid, and the settings fragment.
 * Rack size, step, orientation and auto mode live in Session, and scanned rows live in DBHandler's
 * table. Tests set these before openRack so the screen starts with them, then check the results
 * through the same two objects. UserActions.turn moves a wheel by sending D-pad presses and
 * running its scroll frames.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.click;
import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.jalvono.agilebio.lcstoragemanagerv2.AppTestRunner;
import com.jalvono.agilebio.lcstoragemanagerv2.MainActivity;
import com.jalvono.agilebio.lcstoragemanagerv2.R;
import com.jalvono.agilebio.lcstoragemanagerv2.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rack screen's scan, list, grid and settings, opened from MainActivity. */
@RunWith(AppTestRunner.class)
public class RackTest {

    /**
     * This Session uses the application context, and the RackScan each test opens reads and writes
     * the same values.
     */
    Session session = new Session(RuntimeEnvironment.getApplication());

    /**
     * Opens RackScan the way a user does, after checking that the menu item targets it.
     */
    static RackScan openRack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.rack);
        Intent rack = shadowOf(main).getNextStartedActivity();
        assertEquals(RackScan.class.getName(), rack.getComponent().getClassName());
        return Robolectric.buildActivity(RackScan.class, rack).setup().get();
    }

    /** Types the code and sends it at the wheels' position. */
    static void send(RackScan rack, String code) {
        ((EditText) rack.findViewById(R.id.scannedBarcode)).setText(code);
        // The send button is inside the rack_top view, so the click looks for it there.
        click(rack.findViewById(R.id.rack_top), R.id.send);
    }

    /**
     * Returns the letter and number wheels' current values as strings, for example [1, 2].
     */
    static List<String> positions(RackScan rack) {
        WheelPicker letter = rack.findViewById(R.id.main_wheel_left), number = rack.findViewById(R.id.main_wheel_right);
        return Arrays.asList(String.valueOf(letter.getValue()), String.valueOf(number.getValue()));
    }

    /**
     * Searches the view tree depth first, adding to found every view with the id, in child order.
     */
    static List<View> viewsWithId(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) viewsWithId(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void scanStoresTheCodeAtTheWheelsPositionOnce() {
        // With auto mode off, the wheels stay where they were turned.
        session.setModeAuto(false);
        RackScan rack = openRack();
        turn(rack.findViewById(R.id.main_wheel_left), 2);
        turn(rack.findViewById(R.id.main_wheel_right), 3);
        send(rack, "T1");
        // A stored code clears the field. The row keeps the letter B and number 3, each padded
        // with two spaces on both sides.
        assertEquals("Barcode added!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) rack.findViewById(R.id.scannedBarcode)).getText().toString());
        BarcodeObject row = new DBHandler(rack).getAllRows().get(0);
        assertEquals(Arrays.asList("T1", "  B  ", "  3  "), Arrays.asList(row.getBarcodes(), row.getI(), row.getJ()));

        // A second code at a used position is refused, and so is a stored code at another
        // position, so the table keeps one row.
        send(rack, "T2");
        assertEquals("Barcode or position already exists!", ShadowToast.getTextOfLatestToast());
        turn(rack.findViewById(R.id.main_wheel_right), 1);
        send(rack, "T1");
        assertEquals("Barcode or position already exists!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DBHandler(rack).getAllRows().size());

        ((EditText) rack.findViewById(R.id.scannedBarcode)).setText("T3");
        // refresh clears the typed code.
        click(rack.findViewById(R.id.rack_top), R.id.refresh);
        assertEquals("", ((EditText) rack.findViewById(R.id.scannedBarcode)).getText().toString());
    }

    @Test
    public void autoModeStepsThroughTheRackAndWrapsAround() {
        // A 2 x 2 rack (last letter B, last number 2) filled number first, one step at a time.
        session.setDim1(1);
        session.setDim2(1);
        // setInit sets the step, and posJ and posI start the wheels at letter 1, number 1.
        session.setInit(1);
        session.setPosJ(1);
        session.setPosI(1);
        RackScan rack = openRack();
        // Positions are read after each send, so the trace is 1,1 to 1,2 to 2,1 to 2,2, and the
        // fourth send wraps back to 1,1.
        List<List<String>> seen = new ArrayList<>();
        for (String code : new String[]{"A", "B", "C", "D"}) {
            send(rack, code);
            seen.add(positions(rack));
        }
        assertEquals(Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("2", "1"), Arrays.asList("2", "2"),
                Arrays.asList("1", "1")), seen);

        // A refused code does not move the position; horizontal order fills letters first.
        send(rack, "D");
        // D is already stored, so the wheels stay at 1, 1.
        assertEquals(Arrays.asList("1", "1"), positions(rack));
        // With horizontal order and an empty table, E is stored at 1, 1 and the letter wheel moves
        // first, to 2, 1.
        session.setOrientation(Session.HORIZONTAL);
        new DBHandler(rack).deleteAll();
        send(rack, "E");
        assertEquals(Arrays.asList("2", "1"), positions(rack));
    }

    @Test
    public void listShowsTheRowsAndDeletesOneOrAll() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Rows added before the rack opens appear in the list in insertion order.
        db.addRow(new BarcodeObject("T1", "  A  ", "  1  "));
        db.addRow(new BarcodeObject("T2", "  A  ", "  2  "));
        db.addRow(new BarcodeObject("T3", "  B  ", "  1  "));
        RackScan rack = openRack();
        Listof list = (Listof) rack.getSupportFragmentManager().findFragmentById(R.id.fragmen4);
        RecyclerView recycler = rack.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("T1", ((TextView) recycler.getChildAt(0).findViewById(R.id.barcode)).getText().toString());

        // Calls the swipe callback directly, as ItemTouchHelper does after a left swipe on the
        // first row. T1 leaves both the adapter and the table.
        list.swipeToDelete.onSwiped(recycler.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(Arrays.asList("T2", "T3"), Arrays.asList(db.getAllRows().get(0).getBarcodes(), db.getAllRows().get(1).getBarcodes()));

        // deleteAll empties both the list and the table.
        click(rack.findViewById(R.id.fragmen4), R.id.deleteAll);
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(0, db.getAllRows().size());
    }

    @Test
    public void exportWritesOneCsvLinePerRowOnceStorageIsAllowed() throws Exception {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addRow(new BarcodeObject("T1", "  A  ", "  1  "));
        // This row has no position, marked by dashes.
        db.addRow(new BarcodeObject("T2", "  -  ", "  -  "));
        RackScan rack = openRack();
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "TubeScan-list.csv");
        // Without storage permission, export requests it with code 112 and writes nothing.
        shadowOf(rack.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(rack.findViewById(R.id.fragmen4), R.id.export);
        assertEquals(112, shadowOf(rack).getLastRequestedPermission().requestCode);
        assertTrue(!csv.exists());

        // Once granted, export writes one line per row: the code, a comma, then the trimmed letter
        // and number joined, or nothing for a dash position.
        shadowOf(rack.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(rack.findViewById(R.id.fragmen4), R.id.export);
        assertEquals(Arrays.asList("T1,A1", "T2,"), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void gridShowsTheRackWithStoredRowsInTheirCells() {
        // These sizes give a grid of two letters by three numbers, six cells from A1 to B3.
        session.setDim1(1);
        session.setDim2(2);
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addRow(new BarcodeObject("T1", "  A  ", "  1  "));
        db.addRow(new BarcodeObject("T2", "  B  ", "  3  "));
        RackScan rack = openRack();
        ((BottomNavigationView) rack.findViewById(R.id.navigation3)).setSelectedItemId(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rack.getSupportFragmentManager().findFragmentById(R.id.fragmen4) instanceof Tab2Fragment);

        // Each cell is a frame_layout inside card_view.
        List<View> cells = viewsWithId(rack.findViewById(R.id.card_view), R.id.frame_layout, new ArrayList<View>());
        assertEquals(6, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            View cell = cells.get(i);
            // Cells 0 and 5 are A1 and B3, the two stored rows. The other cells have empty texts,
            // so their joined text is a single space.
            String expected = i == 0 ? "A1 T1" : i == 5 ? "B3 T2" : " ";
            assertEquals(expected, ((TextView) cell.findViewById(R.id.textView)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.barcode)).getText());
            int border = ((ColorDrawable) cell.findViewById(R.id.border).getBackground()).getColor();
            // Filled cells take one border colour and empty cells another.
            assertEquals(expected.equals(" ") ? 0xffc2c2c2 : 0xff16d800, border);
        }
    }

    @Test
    public void settingsSetAutoModeOrderRackSizeAndStep() {
        RackScan rack = openRack();
        // The rack_settings menu item puts the Settings fragment in rack_top.
        shadowOf(rack).clickMenuItem(R.id.rack_settings);
        shadowOf(Looper.getMainLooper()).idle();
        View settings = rack.getSupportFragmentManager().findFragmentById(R.id.rack_top).getView();
        assertTrue(rack.getSupportFragmentManager().findFragmentById(R.id.rack_top) instanceof Settings);

        // Auto mode starts on, so the first click turns it off and hides the auto-order layout,
        // and the second click restores both.
        click(settings, R.id.modeAuto);
        assertEquals(false, session.isModeAuto());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutAutoO).getVisibility());
        click(settings, R.id.modeAuto);
        assertEquals(true, session.isModeAuto());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutAutoO).getVisibility());

        // sticky_switch toggles the orientation, which starts vertical.
        click(settings, R.id.sticky_switch);
        assertEquals(Session.HORIZONTAL, session.getOrientation());
        click(settings, R.id.sticky_switch);
        assertEquals(Session.VERTICAL, session.getOrientation());

        // Turning the wheels 7 and 11 steps gives dim1 7 and dim2 11.
        turn(settings.findViewById(R.id.main_wheel_left), 7);
        turn(settings.findViewById(R.id.main_wheel_right), 11);
        assertEquals(Arrays.asList(7, 11), Arrays.asList(session.getDim1(), session.getDim2()));

        ((EditText) settings.findViewById(R.id.init)).setText("2");
        // Saving stores a step of 2 and toasts the saved value.
        click(settings, R.id.save);
        assertEquals(2, session.getInit());
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.init)).setText("");
        // An empty step is refused with a toast.
        click(settings, R.id.save);
        assertEquals("Enter a number for the step!", ShadowToast.getTextOfLatestToast());

        // Reopened, the settings keep the saved step.
        rack.onBackPressed();
        shadowOf(rack).clickMenuItem(R.id.rack_settings);
        shadowOf(Looper.getMainLooper()).idle();
        settings = rack.getSupportFragmentManager().findFragmentById(R.id.rack_top).getView();
        assertEquals("2", ((EditText) settings.findViewById(R.id.init)).getText().toString());
        assertEquals(2, session.getInit());
    }
}
