package com.jalvono.agilebio.lcstoragemanagerv2;

import static com.jalvono.agilebio.lcstoragemanagerv2.Jobs.click;
import static com.jalvono.agilebio.lcstoragemanagerv2.Jobs.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10, the RemoveSample and RemoveVolume screens, and what the removals report. */
@RunWith(AppTestRunner.class)
public class RemovalTest {

    HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startService();
        RuntimeEnvironment.getApplication().getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit()
                .putString("myBarcode", "UC-0007").putString("myBarcodeType", "uniqueCode").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void removeSampleScreenRemovesOnYesGoesHomeOnNoAndKeepsBack() {
        RemoveSample screen = Robolectric.buildActivity(RemoveSample.class).setup().get();
        screen.onBackPressed();
        assertEquals("Press NO to go back!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        click(screen.getWindow().getDecorView(), R.id.removeTubeYes);
        assertEquals(remove_samples.class.getName(), started(screen));

        screen = Robolectric.buildActivity(RemoveSample.class).setup().get();
        click(screen.getWindow().getDecorView(), R.id.removeTubeNo);
        assertEquals(MainActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removeVolumeScreenSendsAPositiveQuantity() throws Exception {
        RemoveVolume screen = Robolectric.buildActivity(RemoveVolume.class).setup().get();
        for (String refused : new String[]{"", "0"}) {
            ((EditText) screen.findViewById(R.id.enterVolume)).setText(refused);
            click(screen.getWindow().getDecorView(), R.id.editVolume);
            assertEquals("Enter a positive quantity for volume!", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) screen.findViewById(R.id.enterVolume)).setText("2");
        click(screen.getWindow().getDecorView(), R.id.editVolume);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("2", sent.getStringExtra("volume"));

        remove_volume removal = Robolectric.buildActivity(remove_volume.class, sent).setup().get();
        waitForToast("Volume edited! Scan another tube?");
        Intent home = shadowOf(removal).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("main", home.getStringExtra("fragment"));

        screen = Robolectric.buildActivity(RemoveVolume.class).setup().get();
        click(screen.getWindow().getDecorView(), R.id.returne);
        assertEquals(MainActivity.class.getName(), started(screen));
    }

    /** A refused request gives null, an unreachable server "": remove_samples only fails on null. */
    @Test
    public void removalsReportRefusedAndUnreachableServers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit().putString("myKey", "wrong").commit();
        remove_samples samples = Robolectric.buildActivity(remove_samples.class).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(samples.isFinishing());
        ShadowToast.reset();
        Intent volume = new Intent(app, remove_volume.class).putExtra("volume", "1");
        remove_volume volumes = Robolectric.buildActivity(remove_volume.class, volume).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(volumes.isFinishing());

        server.stop(0);
        ShadowToast.reset();
        volumes = Robolectric.buildActivity(remove_volume.class, volume).setup().get();
        waitForToast("Something went wrong!");
        assertFalse(volumes.isFinishing());
        samples = Robolectric.buildActivity(remove_samples.class).setup().get();
        waitForToast("Tube removed from Storage! Scan another tube?");
        assertTrue(samples.isFinishing());
    }
}
