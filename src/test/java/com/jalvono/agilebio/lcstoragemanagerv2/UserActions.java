package com.jalvono.agilebio.lcstoragemanagerv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.aigestudio.wheelpicker.WheelPicker;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user does: the stand-in service, typing, swiping, waiting. */
public final class UserActions {

    public static final String KEY = "test-key";

    /** Starts the storage service's stand-in and stores its URL and key as Lcurl and Lckey do. */
    public static HttpServer startService() throws Exception {
        HttpServer server = storage.StorageService.start(0, KEY, Paths.get("stubs/server/tubes.csv"));
        RuntimeEnvironment.getApplication().getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit()
                .putString("myURL", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("myKey", KEY).commit();
        return server;
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the code on a MainActivity tab's form and presses Get details. */
    public static void lookUp(MainActivity activity, int tab, String code) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.fragmen3).getView();
        ((EditText) form.findViewById(R.id.scannedBarcode)).setText(code);
        click(form, R.id.getDetails);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a wheel down by the given number of items, as the user does with the D-pad. */
    public static void turn(WheelPicker wheel, int steps) {
        for (int i = 0; i < steps; i++) {
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            for (int frame = 0; frame < 30; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                wheel.computeScroll();
            }
        }
    }

    /** A horizontal swipe over the view, dx pixels (negative: to the left). */
    public static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
