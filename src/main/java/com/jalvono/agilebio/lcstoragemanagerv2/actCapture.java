/*
 * A CaptureActivity subclass whose two overrides only call the parent, so all scanning behaviour
 * is the library's.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;

public class actCapture extends CaptureActivity {

    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
