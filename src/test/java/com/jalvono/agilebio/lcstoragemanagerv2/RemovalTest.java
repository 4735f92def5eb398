/*
 * Checks the removal screens opened from MainActivity's menu, and the remove_samples and
 * remove_volume activities that send the removals, against a local HTTP storage service. setUp
 * starts the service, looks up 7/SA on the General tab and waits for its dialog, because the
 * removals act on the last lookup. stored() queries the service directly, so each test can see
 * what a removal changed. Robolectric only records started activities, so each one is built by
 * hand from the intent it recorded.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.click;
import static com.jalvono.agilebio.lcstoragemanagerv2.UserActions.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * After a lookup of 7/SA (a tube at two positions) on the General tab, MainActivity's menu opens
 * RemoveSample and RemoveVolume; and what the removals report.
 */
@RunWith(AppTestRunner.class)
public class RemovalTest {

    HttpServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = UserActions.startService();
        // The lookup must finish before any test runs, so setUp blocks until its dialog shows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserActions.lookUp(main, R.id.labcollector_barcode, "7/SA");
        LookupTest.waitForDialogs(1);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String started(Activity activity) {
        // Returns the class name of the activity this one started most recently.
        // getNextStartedActivity also removes that intent from Robolectric's record.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a screen from MainActivity's menu, as the user does. */
    <T extends Activity> T fromMenu(int item, Class<T> screen) {
        // Clicks the menu item on MainActivity, then builds and sets up the activity that the
        // recorded intent names.
        shadowOf(main).clickMenuItem(item);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** What the stand-in service holds for tube 7/SA. */
    String stored() throws Exception {
        // Uses the URL that startService saved, with a v=2 tube_sorter query for 7/SA.
        URL url = new URL(main.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myURL", "")
                + "/webservice/index.php?v=2&action=tube_sorter&barcode=7/SA");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Sends the key in this header and reads the whole body as UTF-8.
        connection.setRequestProperty("X-LC-APP-Auth", UserActions.KEY);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void removeSampleScreenRemovesOnYesGoesHomeOnNoAndKeepsBack() throws Exception {
        RemoveSample screen = fromMenu(R.id.remove_tube, RemoveSample.class);
        // Back is blocked: it only toasts and leaves the screen open.
        screen.onBackPressed();
        assertEquals("Press NO to go back!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        click(screen.getWindow().getDecorView(), R.id.removeTubeNo);
        assertEquals(MainActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        // No left the tube in place, so the service still lists UC-0007 for 7/SA.
        assertTrue(stored().contains("UC-0007"));

        screen = fromMenu(R.id.remove_tube, RemoveSample.class);
        click(screen.getWindow().getDecorView(), R.id.removeTubeYes);
        Intent removal = shadowOf(screen).getNextStartedActivity();
        assertEquals(remove_samples.class.getName(), removal.getComponent().getClassName());
        Robolectric.buildActivity(remove_samples.class, removal).setup();
        waitForToast("Tube removed from Storage! Scan another tube?");
        // Once the removal has run, the service returns an empty body for 7/SA.
        assertEquals("", stored());
    }

    @Test
    public void removeVolumeScreenSendsAPositiveQuantity() throws Exception {
        RemoveVolume screen = fromMenu(R.id.take_volume, RemoveVolume.class);
        // Empty and zero are refused on this screen, before any intent is sent.
        for (String refused : new String[]{"", "0"}) {
            ((EditText) screen.findViewById(R.id.enterVolume)).setText(refused);
            click(screen.getWindow().getDecorView(), R.id.editVolume);
            assertEquals("Enter a positive quantity for volume!", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) screen.findViewById(R.id.enterVolume)).setText("2");
        click(screen.getWindow().getDecorView(), R.id.editVolume);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The quantity goes to remove_volume as a string extra.
        assertEquals("2", sent.getStringExtra("volume"));

        remove_volume removal = Robolectric.buildActivity(remove_volume.class, sent).setup().get();
        waitForToast("Volume edited! Scan another tube?");
        Intent home = shadowOf(removal).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("main", home.getStringExtra("fragment"));
        // After 2 is taken, the service's JSON for 7/SA carries volume 3.
        assertTrue(stored().contains("\"volume\":\"3\""));

        screen = fromMenu(R.id.take_volume, RemoveVolume.class);
        // The returne button leads back to MainActivity.
        click(screen.getWindow().getDecorView(), R.id.returne);
        assertEquals(MainActivity.class.getName(), started(screen));
    }

    /** A refused request gives null, an unreachable server "": both are failures. */
    @Test
    public void removalsReportRefusedAndUnreachableServers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The wrong key is written to the application-wide preferences, so both removal activities
        // get a refused request.
        app.getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit().putString("myKey", "wrong").commit();
        remove_samples samples = Robolectric.buildActivity(remove_samples.class).setup().get();
        waitForToast("Something went wrong!");
        // On failure the removal screen toasts and stays open.
        assertFalse(samples.isFinishing());
        ShadowToast.reset();
        Intent volume = new Intent(app, remove_volume.class).putExtra("volume", "1");
        remove_volume volumes = Robolectric.buildActivity(remove_volume.class, volume).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(volumes.isFinishing());

        // With the server stopped, no request can connect. The same toast shows and the screens
        // stay open.
        server.stop(0);
        ShadowToast.reset();
        volumes = Robolectric.buildActivity(remove_volume.class, volume).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(volumes.isFinishing());
        samples = Robolectric.buildActivity(remove_samples.class).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(samples.isFinishing());
    }

    @Test
    public void removalsSendACodeWithASpace() throws Exception {
        UserActions.lookUp(main, R.id.optional_unique_code, "UC 0030");
        // The spaced code's dialog is the second one, after setUp's 7/SA.
        LookupTest.waitForDialogs(2);
        // Neither removal names a code, so both act on the spaced code from this lookup.
        Robolectric.buildActivity(remove_volume.class, new Intent(main, remove_volume.class).putExtra("volume", "1")).setup();
        waitForToast("Volume edited! Scan another tube?");
        Robolectric.buildActivity(remove_samples.class).setup();
        waitForToast("Tube removed from Storage! Scan another tube?");
        UserActions.lookUp(main, R.id.optional_unique_code, "UC 0030");
        // After the removal, the code is no longer found.
        waitForToast("Tube not found!");
    }
}
