/*
 * An activity that changes the stored volume of the scanned tube without user input. onCreate
 * reads the quantity from the "volume" intent extra and builds the tube_sorter URL from the saved
 * "myURL" base plus a parameter name picked by the saved barcode type. An AsyncTask then reads the
 * API key, code and type from preferences and sends a PUT with removeVolume=1 and the quantity. No
 * progress dialog is shown. A non-empty reply opens MainActivity with "fragment" set to "main";
 * otherwise an error toast appears and this blank screen stays.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.app.Application;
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

public class remove_volume extends Activity {

    private ProgressDialog pDialog;
    public static final String scannedbarcode = "myBarcode";
    public static final String barcodeType = "myBarcodeType";
    /**
     * Set to "sample", "aliquot" or "general" to match the type, and left null for any other type.
     */
    private String fragment = null;
    /**
     * Quantity from the "volume" extra; null when the caller added none.
     */
    String quantity_vol;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        SharedPreferences preferences = getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String save_url = preferences.getString("myURL", "");

        String url = save_url + "/webservice/index.php?v=2&action=tube_sorter&";

        SharedPreferences barcode_type = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        String get_barcode_type = barcode_type.getString("myBarcodeType", "");

        Log.e("barcodeType", get_barcode_type);
        // There is no fallback branch. For an unknown or empty type the URL ends in "tube_sorter&"
        // and the encoded code follows with no parameter name, while PUT still sends the code
        // under barcode in the body.
        if (get_barcode_type.equals("uniqueCode")) {
            url = url + "unique_code=";
            fragment = "sample";
        } else if (get_barcode_type.equals("aliquotBarcode")) {
            url = url + "aliquot_barcode=";
            fragment = "aliquot";
        } else if (get_barcode_type.equals("generalBarcode")) {
            url = url + "barcode=";
            fragment = "general";
        }
        quantity_vol = intent.getStringExtra("volume");

        Log.e("MY_URL", url);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_screen);
        // The Application is passed so that onPostExecute builds its MainActivity intent from the
        // application context.
        new HttpAsyncTaskPut(getApplication()).execute(url);
    }

    /**
     * Returns the joined body for status 200, "Did not work!" for a 200 without a stream, null for
     * other statuses, and "" when anything in the request throws.
     */
    public static String PUT(String url, String myKey, String code, String quantity, String barcodeType) {

        HttpClient client = new DefaultHttpClient();
        HttpPut httpPut;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        String phpURL = "";
        // For quantity "5", code "X1" and type uniqueCode, the body is
        // "removeVolume=1&quantity=5&unique_code=X1".
        nameValuePair.add(new BasicNameValuePair("removeVolume", "1"));
        nameValuePair.add(new BasicNameValuePair("quantity", quantity));

        if (barcodeType.equals("uniqueCode")) {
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
        // The code is URL-encoded in the URL and again, by the form entity, in the body.
        httpPut = new HttpPut(phpURL);
        httpPut.addHeader("X-LC-APP-Auth", myKey);
        httpPut.addHeader("Accept", "application/json");
        InputStream inputStream = null;
        String result = null;

        try {
            httpPut.setEntity(new UrlEncodedFormEntity(nameValuePair));


            // Logs the final URI, with the code already encoded.
            Log.e("URL_REMOVE_VOLUME", "" + httpPut.getURI());
            HttpResponse response = client.execute(httpPut);
            HttpEntity entity = response.getEntity();

            // Any other status leaves result null, which onPostExecute reads as failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                inputStream = entity.getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
            }
        } catch (Exception e) {
            // String.valueOf guards against a null message, which Log rejects.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result = "";
        }

        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Lines are concatenated with no separator, so line breaks are dropped.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    private class HttpAsyncTaskPut extends AsyncTask<String, Void, String> {

        Application context;

        HttpAsyncTaskPut(Application context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // No dialog is shown while this request runs.
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {

            // Read on the background thread at run time, so the values are the last ones
            // committed.
            SharedPreferences preferences = getSharedPreferences("apisettings", Context.MODE_PRIVATE);
            String get_key = preferences.getString("myKey", "");

            SharedPreferences sharedBarcode = getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
            String code = sharedBarcode.getString("myBarcode", "");
            String type = sharedBarcode.getString("myBarcodeType", "");

            Log.e("urls[0]", urls[0]);
            Log.e("code URL L", code);

            // quantity_vol must not be null here, because Log.e rejects a null message.
            Log.e("quantity_vol", quantity_vol);
            Log.e("myBarcodeType", type);

            return PUT(urls[0], get_key, code, quantity_vol, type);
        }

        @Override
        protected void onPostExecute(String result) {

            // The intent is built for every result but started only on success; its "fragment"
            // extra is "main".
            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "main");
            intent.putExtras(bundle);

            // An empty result also counts as failure, so a request that threw shows the error
            // toast. The screen stays open on failure.
            if (result == null || result.isEmpty()) {
                Toasty.error(getBaseContext(), "Something went wrong!", Toast.LENGTH_SHORT, true).show();
            } else {

                // Any non-empty body counts as success, including "Did not work!".
                Toasty.info(getBaseContext(), "Volume edited! Scan another tube?", Toast.LENGTH_SHORT, true).show();

                startActivity(intent);
                // finish() keeps this screen off the back stack.
                finish();
            }
        }
    }

}
