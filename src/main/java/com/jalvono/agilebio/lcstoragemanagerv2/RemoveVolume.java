/*
 * Asks how much volume to remove. A non-empty entry other than "0" is passed as the string extra
 * "volume" to the remove_volume activity, while Return goes to MainActivity; both paths finish
 * this activity. The back button is swallowed.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class RemoveVolume extends Activity {
    // variable
    Button returne,edit_vol;
    public EditText enter_vol;
    public static final String barcodeType="myBarcodeType";

    public void onBackPressed() {// back button does not leave this screen

        SharedPreferences sharedBarcode = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        String type=sharedBarcode.getString(barcodeType,"");
        if(!type.equals("uniqueCode") && !type.equals("aliquotBarcode")){
            type.equals("generalBarcode");
        }

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_volume);
        returne=(Button)findViewById(R.id.returne);
        enter_vol=(EditText)findViewById(R.id.enterVolume);
        edit_vol=(Button)findViewById(R.id.editVolume);

        edit_vol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares text, not numbers: only empty text and exactly "0" are
                // rejected, so "00" or "0.5" pass as typed.
                if(!enter_vol.getText().toString().isEmpty()&&!enter_vol.getText().toString().equals("0")) {// if volume is input
                    Intent myIntent = new Intent(getApplicationContext(), remove_volume.class);
                    // The volume is sent as the raw entered text, not as a number.
                    myIntent.putExtra("volume", enter_vol.getText().toString());
                    RemoveVolume.this.startActivity(myIntent);
                    RemoveVolume.this.finish();
                }else{
                    Toast.makeText(getBaseContext(), "Enter a positive quantity for volume!", Toast.LENGTH_LONG).show();
                }


            }
        });
        returne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// return to navigation activity
                // Starts MainActivity and finishes this one, so going back from there does not
                // return here.
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                RemoveVolume.this.finish();
            }


        });
    }
}
