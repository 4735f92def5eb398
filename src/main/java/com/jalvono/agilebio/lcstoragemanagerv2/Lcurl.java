package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The server URL screen: the field shows the stored "myURL", and Save opens UrlSaved, which stores
 * the field's text.
 */
public class Lcurl extends Activity {

    public static EditText saveURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcurl);
        saveURL = (EditText) findViewById(R.id.saveURL);
        saveURL.setText(getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myURL", ""));

        Button save = (Button) findViewById(R.id.saveUrl);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), UrlSaved.class));
                finish();
            }
        });
    }
}
