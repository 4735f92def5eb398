package com.jalvono.agilebio.lcstoragemanagerv2;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends an HttpCall off the UI thread, with its params as request headers, and hands the response
 * body, whatever its status, to onResponse on the UI thread; "" when the request itself fails.
 */
public class HttpRequest extends AsyncTask<HttpCall, Void, String> {

    @Override
    protected String doInBackground(HttpCall... calls) {
        HttpCall call = calls[0];
        try {
            HttpGet request = new HttpGet(call.getUrl());
            if (call.getParams() != null) {
                for (Map.Entry<String, String> header : call.getParams().entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
            HttpResponse response = new DefaultHttpClient().execute(request);
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            Log.d("HttpRequest", String.valueOf(e));
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            onResponse(response);
        } catch (ExecutionException | InterruptedException e) {
            Log.d("HttpRequest", String.valueOf(e));
        }
    }

    public void onResponse(String response) throws ExecutionException, InterruptedException {
    }
}
