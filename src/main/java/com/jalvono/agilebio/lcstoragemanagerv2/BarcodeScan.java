package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.RackScan;

/**
 * Reached by a left swipe with the "fragment" extra. It scans through actScanner, then opens the
 * screen that extra names with the code as "outCode": MainActivity on that tab, or for "scan" the
 * rack screen, after storing the code in Session. Cancelled, it opens that screen without a code.
 */
public class BarcodeScan extends Activity {

    private static final int REQUEST_SCANNER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, actScanner.class), REQUEST_SCANNER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String fragment = getIntent().getStringExtra("fragment");
        String code = resultCode == RESULT_OK ? data.getStringExtra("result") : null;
        Intent intent;
        if ("scan".equals(fragment)) {
            if (code != null) {
                new Session(this).setBarcode(code);
            }
            intent = new Intent(this, RackScan.class);
        } else {
            intent = new Intent(this, MainActivity.class).putExtra("fragment", fragment);
        }
        if (code != null) {
            intent.putExtra("outCode", code);
        }
        startActivity(intent);
        finish();
    }
}
