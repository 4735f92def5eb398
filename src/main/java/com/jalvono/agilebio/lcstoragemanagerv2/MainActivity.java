package com.jalvono.agilebio.lcstoragemanagerv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.RackScan;

/**
 * The launcher. It shows MainBottom, which reads the "fragment" and "outCode" extras of this
 * activity's intent; its menu opens the rack screen, the server URL, the API key, the camera
 * button setting, and the removal of the last looked-up tube or of some of its volume.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainBottom()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rack:
                startActivity(new Intent(this, RackScan.class));
                return true;
            case R.id.server_url:
                startActivity(new Intent(this, Lcurl.class));
                return true;
            case R.id.api_key:
                // MainBottom shows Lckey for the "key" fragment.
                startActivity(new Intent(this, MainActivity.class).putExtra("fragment", "key"));
                finish();
                return true;
            case R.id.camera:
                startActivity(new Intent(this, enable_camera.class));
                return true;
            case R.id.remove_tube:
                startActivity(new Intent(this, RemoveSample.class));
                return true;
            case R.id.take_volume:
                startActivity(new Intent(this, RemoveVolume.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
