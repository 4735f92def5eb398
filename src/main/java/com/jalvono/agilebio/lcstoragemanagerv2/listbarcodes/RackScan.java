package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvono.agilebio.lcstoragemanagerv2.R;

/**
 * The rack screen: ScanList above, the list or grid of stored rows in fragmen4, and
 * ListGridBottom's tabs below. Its menu shows Settings in ScanList's place; Back returns.
 */
public class RackScan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rack_scan);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rack_top, new ScanList())
                    .replace(R.id.rack_bottom, new ListGridBottom())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rack_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rack_settings) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rack_top, new Settings()).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
