/*
 * Sends a volume-removal PUT for the barcode last saved in the "barcodescan" preferences. The
 * constructor builds the request URL from the saved server address and barcode type.
 * doInBackground then reads the API key, barcode and type, and calls PUT off the main thread.
 * onPostExecute shows an error toast for a null or empty result and a success toast for anything
 * else. The task is created with the quantity to remove and then executed.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RemoVolumeAsyn extends AsyncTask<String, Void, String> {

    // variable
    Context context;

    private ProgressDialog pDialog; // progressdialog

    public static final String scannedbarcode="myBarcode";// scanned barcode preferences
    public static final String barcodeType="myBarcodeType";// barcode type preference
    private String fragment=null;// variable for fragment
    String myURL,quantity_vol;// url, volume

    RemoVolumeAsyn(Context context, String quantity_vol) {
        this.context = context;
        // sets api url from preferences
        SharedPreferences prefs = context.getSharedPreferences(
                "apisettings", Context.MODE_PRIVATE);
        // An unset "myURL" leaves only the relative path. For type "uniqueCode" the URL ends in
        // "&unique_code=", and PUT appends the URL-encoded barcode after it.
        myURL= prefs.getString("myURL",""); //no i18n
        // Example: saved address B with type "aliquotBarcode" gives B +
        // "/webservice/index.php?v=2&action=tube_sorter&aliquot_barcode=". Any other type,
        // including an unset one, leaves the URL ending in "&" and fragment null.
        myURL=myURL+"/webservice/index.php?v=2&action=tube_sorter&";
        SharedPreferences sharedBarcode = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        String type=sharedBarcode.getString(barcodeType,"");
        Log.e("barcodeType",type);
        // switch barcode types and sets url
        if(type.equals("uniqueCode")){
            fragment="sample";
            myURL=myURL+"unique_code=";
        }else if(type.equals("aliquotBarcode")){
            fragment="aliquot";
            myURL=myURL+"aliquot_barcode=";
        }else if(type.equals("generalBarcode")){
            fragment="general";
            myURL=myURL+"barcode=";
        }
        this.quantity_vol=quantity_vol;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Builds the form body removeVolume=1 and quantity=<quantity>, plus one barcode field whose
     * name follows the type; unmatched types use "barcode". In every branch the URL is url plus
     * the URL-encoded barcode, so the code travels in both the query and the body. Returns the
     * body text on status 200, null on any other status, and "" on an exception.
     */
    public static String PUT(String url,String key,String barcode,String quantity,String barcodeType){
        String result = "";
        List parameters = new ArrayList(1);
        parameters.add(new BasicNameValuePair(
                "removeVolume", "1"));
        parameters.add(new BasicNameValuePair(
                "quantity", quantity));
        String newUrl="";
        if(barcodeType.equals("uniqueCode")){
            newUrl=url+Uri.encode(barcode);
            parameters.add(new BasicNameValuePair(
                    "unique_code",barcode));
        }else if(barcodeType.equals("aliquotBarcode")){
            newUrl=url+Uri.encode(barcode);
            parameters.add(new BasicNameValuePair(
                    "aliquot_barcode",barcode));
        }else if(barcodeType.equals("generalBarcode")){
            newUrl=url+Uri.encode(barcode);
            parameters.add(new BasicNameValuePair(
                    "barcode",barcode));
        }else{
            newUrl=url+Uri.encode(barcode);
            parameters.add(new BasicNameValuePair(
                    "barcode",barcode));
        }
        // 1. create HttpPut
        HttpPut httpput=new HttpPut(newUrl);
        // The API key read from "myKey" goes in the X-LC-APP-Auth header, and Accept asks for
        // JSON.
        httpput.addHeader("X-LC-APP-Auth", key);
        httpput.addHeader("Accept", "application/json");
        try{
            // 2. add form parameters to PUT request body
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(parameters);
            httpput.setEntity(urlEncodedFormEntity);

            Log.e("URL_REMOVE_VOLUME", String.valueOf(httpput.getURI()));
            // 3. execute PUT request to the given URL
            HttpClient httpclient = new DefaultHttpClient();
            // execute blocks until the response arrives, so PUT must run off the main thread, as
            // it does from doInBackground.
            HttpResponse httpResponse = httpclient.execute(httpput);
            if(httpResponse.getStatusLine().getStatusCode() == 200)
            {
                // 4. receive response as inputStream
                InputStream inputStream = httpResponse.getEntity().getContent();

                // 5. convert inputstream to string
                if(inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                }
                else {
                    result = "Did not work!";
                }
            }
            else {
                result=null;
            }
        }catch(Exception e){
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result="";
        }
        // 6. return result
        return result;
    }

    /**
     * readLine drops line terminators, so a multi-line body comes back joined into one line. The
     * reader uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    @Override
    protected String doInBackground(String... arg0) {
        SharedPreferences prefs = context.getSharedPreferences(
                "apisettings", Context.MODE_PRIVATE);
        String myKey = prefs.getString("myKey", "");
        SharedPreferences sharedBarcode = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        // These values are read when the task runs, so they reflect the last commit to
        // "barcodescan". An unset barcode is sent as "". The type is read again here, separately
        // from the constructor's read that chose the URL.
        String barcode=sharedBarcode.getString(scannedbarcode,"");
        String type=sharedBarcode.getString(barcodeType,"");

        // send url, access token, barcode, volume and barcode type
        return PUT(myURL,myKey,barcode,quantity_vol,type);
    }

    @Override
    protected void onPostExecute(String result) {
        // null means a non-200 status and "" means an exception; any other text counts as success.
        if (result == null || result.isEmpty())
            Toasty.error(context,"Something went wrong!", Toast.LENGTH_LONG, true).show();
        else {
            Toasty.info(context,"Volume edited!", Toast.LENGTH_LONG, true).show();

        }
    }
}
