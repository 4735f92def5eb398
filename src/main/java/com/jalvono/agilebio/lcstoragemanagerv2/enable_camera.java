/*
 * An activity with one switch that shows and sets the "isVisible" flag in the "barcodescan"
 * preferences, which Sample reads to show or hide its camera button. Any toggle commits the new
 * value, then starts MainActivity and finishes, so each visit changes the flag at most once. The
 * back key also starts MainActivity rather than only closing this screen.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

public class enable_camera extends Activity {

    Switch enable_cam;
    /**
     * Same key as Sample.cameraVisibility.
     */
    public static final String cameraVisibility = "isVisible";

    @Override
    public void onBackPressed() {
        // Starts a new MainActivity and finishes, instead of the default return to whatever lies
        // below.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.enable_camera);

        SharedPreferences camera = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);

        Boolean isVisible = camera.getBoolean(cameraVisibility, false);
        enable_cam = (Switch) findViewById(R.id.camera_yes_no);
        // The stored state is set before the listener is attached, so showing it neither writes
        // the preference nor navigates away.
        enable_cam.setChecked(isVisible);

        enable_cam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor camera = getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit();
                    camera.putBoolean(cameraVisibility, true);
                    camera.commit();

                    // The switch already holds this state, so this call does not fire the listener
                    // again.
                    enable_cam.setChecked(true);
                } else {
                    SharedPreferences.Editor camera = getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit();
                    camera.putBoolean(cameraVisibility, false);
                    camera.commit();

                    enable_cam.setChecked(false);
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
