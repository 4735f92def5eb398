package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans one code with the camera, on actCapture, and returns it as the "result" extra with
 * RESULT_OK, or RESULT_CANCELED when the scan is cancelled.
 */
public class actScanner extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setCaptureActivity(actCapture.class).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", result.getContents()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
