/*
 * Confirms whether a sample is removed. Yes opens remove_samples and No returns to MainActivity;
 * either choice finishes this activity. The back button only shows a toast, so one of the two
 * buttons must be used to leave.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class RemoveSample extends Activity {
    // variable
    Button yes_remove,no_remove;
    public static final String barcodeType="myBarcodeType";

    /**
     * super.onBackPressed is not called, so the system back action never happens on this screen.
     */
    public void onBackPressed() {
        Toast.makeText(getBaseContext(), "Press NO to go back!", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_tube);
        yes_remove=(Button)findViewById(R.id.removeTubeYes);
        no_remove=(Button)findViewById(R.id.removeTubeNo);

        yes_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// if sample is to be removed from lsn
                Intent myIntent = new Intent(getApplicationContext(), remove_samples.class);
                RemoveSample.this.startActivity(myIntent);
                RemoveSample.this.finish();
            }
        });
        no_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// if sample is not to be removed return to home
                // The saved type is read, but every type opens the same MainActivity screen, and
                // this activity is finished before the type checks run.
                SharedPreferences sharedBarcode = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
                String type=sharedBarcode.getString(barcodeType,"");
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                RemoveSample.this.startActivity(myIntent);
                RemoveSample.this.finish();
                if(type.equals("uniqueCode")){
                    finish();
                }else if(type.equals("aliquotBarcode")){
                    finish();
                }else if(!type.equals("generalBarcode")){
                    finish();
                }
            }


        });
    }
}
