package com.jalvono.agilebio.lcstoragemanagerv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user does: the stand-in service, typing, swiping, waiting. */
final class Jobs {

    static final String KEY = "test-key";

    /** Starts the storage service's stand-in and stores its URL and key as Lcurl and Lckey do. */
    static HttpServer startService() throws Exception {
        HttpServer server = storage.StorageService.start(0, KEY, Paths.get("stubs/server/tubes.csv"));
        RuntimeEnvironment.getApplication().getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit()
                .putString("myURL", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("myKey", KEY).commit();
        return server;
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal swipe over the view, dx pixels (negative: to the left). */
    static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
