/*
 * An activity that removes the scanned tube from storage without user input. onCreate builds the
 * tube_sorter URL from the saved "myURL" base and a parameter name chosen by the saved barcode
 * type. It then starts an AsyncTask that reads the API key, code and type from preferences on a
 * background thread and sends a PUT with removeStorage=1. A progress dialog shows while the task
 * runs. A non-empty reply returns to MainActivity; otherwise an error toast appears and this blank
 * screen stays.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class remove_samples extends Activity {

    private ProgressDialog pDialog;
    public static final String scannedbarcode = "myBarcode";
    public static final String barcodeType = "myBarcodeType";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences preferences = getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String save_url = preferences.getString("myURL", "");

        // With a saved base B the URL becomes B + "/webservice/index.php?v=2&action=tube_sorter&",
        // and a parameter name follows. An unset base leaves a path that starts at "/webservice".
        String url = save_url + "/webservice/index.php?v=2&action=tube_sorter&";

        SharedPreferences barcode_type = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        String get_barcode_type = barcode_type.getString("myBarcodeType", "");
        // Sample writes the type "uniqueCode". An empty or unknown type falls back to barcode=.
        if (get_barcode_type.equals("uniqueCode")) {
            url = url + "unique_code=";
        } else if (get_barcode_type.equals("aliquotBarcode")) {
            url = url + "aliquot_barcode=";
        } else if (get_barcode_type.equals("generalBarcode")) {
            url = url + "barcode=";
        } else {
            url = url + "barcode=";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_screen);
        // The URL reaches doInBackground as urls[0].
        new HttpAsyncTaskPut().execute(url);
    }

    /**
     * Appends the encoded code to url and sends the request with a form body. Returns the joined
     * body for status 200, "Did not work!" when a 200 has no content stream, null for any other
     * status, and "" when building or executing the request throws.
     */
    public static String PUT(String url, String myKey, String code, String barcodeType) {

        HttpClient client = new DefaultHttpClient();
        HttpPut httpPut;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        String phpURL = "";
        // The removeStorage=1 field is sent for every type.
        nameValuePair.add(new BasicNameValuePair("removeStorage", "1"));

        if (barcodeType.equals("uniqueCode")) {
            // The code goes into the URL encoded, while the form entity URL-encodes its own
            // copy.
            phpURL = url + Uri.encode(code);
            nameValuePair.add(new BasicNameValuePair("unique_code", code));
        } else if (barcodeType.equals("aliquotBarcode")) {
            phpURL = url + Uri.encode(code);
            nameValuePair.add(new BasicNameValuePair("aliquot_barcode", code));
        } else if (barcodeType.equals("generalBarcode")) {
            phpURL = url + Uri.encode(code);
            nameValuePair.add(new BasicNameValuePair("barcode", code));
        } else {
            phpURL = url + Uri.encode(code);
            nameValuePair.add(new BasicNameValuePair("barcode", code));
        }
        httpPut = new HttpPut(phpURL);
        // The key comes from "myKey" and is "" when none was saved.
        httpPut.addHeader("X-LC-APP-Auth", myKey);
        httpPut.addHeader("Accept", "application/json");
        InputStream inputStream = null;
        String result = null;

        try {
            httpPut.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = client.execute(httpPut);
            HttpEntity entity = response.getEntity();

            // Other statuses leave result null, which onPostExecute treats as failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                inputStream = entity.getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", because Log rejects a null message.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result = "";
        }

        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Lines are joined with no separator, so a body "a\nb" yields "ab".
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    private class HttpAsyncTaskPut extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before doInBackground starts; the field lets onPostExecute
            // dismiss it.
            pDialog = new ProgressDialog(remove_samples.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Cancelling closes only the dialog. The request still runs and onPostExecute still
            // acts on its result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Preferences are read when the task runs, so the code and type are whatever was last
            // committed under these keys.
            SharedPreferences preferences = getSharedPreferences("apisettings", Context.MODE_PRIVATE);
            String get_key = preferences.getString("myKey", "");

            SharedPreferences sharedBarcode = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
            String code = sharedBarcode.getString("myBarcode", "");
            String type = sharedBarcode.getString("myBarcodeType", "");

            return PUT(urls[0], get_key, code, type);
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // A null or empty result shows the error toast, and the screen then stays open.
            if (result == null || result.isEmpty()) {
                Toasty.error(getBaseContext(), "Something went wrong!", Toast.LENGTH_SHORT, true).show();
            } else {

                // Any non-empty body counts as success, including "Did not work!".
                Toasty.info(getBaseContext(), "Tube removed from Storage! Scan another tube?", Toast.LENGTH_SHORT, true).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish() takes this screen off the back stack once MainActivity starts.
                finish();
            }
        }
    }

}
