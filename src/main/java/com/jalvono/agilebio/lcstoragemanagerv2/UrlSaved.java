/*
 * An activity that, as soon as it is created, stores the text of Lcurl's static saveURL field as
 * "myURL" in the "apisettings" preferences. remove_samples and remove_volume build their request
 * URLs on that base. Its home button returns to MainActivity.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UrlSaved extends Activity {

    Button home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved);

        SharedPreferences.Editor urlPref = getSharedPreferences("apisettings", Context.MODE_PRIVATE).edit();
        // Stored untrimmed, and the remove screens append the webservice path directly to it.
        urlPref.putString("myURL", Lcurl.saveURL.getText().toString());
        urlPref.commit();

        home = (Button) findViewById(R.id.goHome);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish() keeps this screen off the back stack.
                finish();
            }
        });
    }
}
