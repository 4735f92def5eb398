/*
 * Looks up one scanned barcode on a remote server and shows the matching sample in a full-screen
 * dialog. The constructor builds the request URL from saved preferences. onPreExecute shows a
 * progress spinner and creates the dialog, and doInBackground fetches the JSON with the stored
 * key. onPostExecute then parses the array, fills the details layout and wires the panels for
 * removing the sample or part of its volume, plus swipe navigation. Fields set in the constructor
 * and in onPreExecute are read later on the UI thread, so the task has to be started with
 * execute() rather than by calling onPostExecute directly.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvono.agilebio.lcstoragemanagerv2.Adapter.PositionsAdapter;
import com.github.pwittchen.swipe.library.rx2.Swipe;
import com.github.pwittchen.swipe.library.rx2.SwipeListener;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task's result is the raw response body string; the String parameters passed to execute() are
 * never read, because the URL is fixed in the constructor.
 */
public class FindBarcode extends AsyncTask<String, Void, String> {

    /**
     * Kept as an Activity rather than a plain Context because onPostExecute needs
     * getWindowManager, startActivity and finish on it.
     */
    Activity context;

    Dialog myDialog;
    Button btnClose;
    Button remove_sample, remove_volume;
    /**
     * Volume text from the server's last record; an empty value or "0" decides whether the removal
     * buttons are shown.
     */
    String volume;
    public String jsonStr;
    public String code;
    /**
     * Preference key under which the scanned barcode is stored in the "barcodescan" preferences;
     * both constructors read it to build the URL.
     */
    public static final String scannedbarcode = "myBarcode";
    private ProgressDialog pDialog;
    String myURL;
    /**
     * Assigned in onPostExecute and read again there when deciding the removal buttons'
     * visibility, after the dialog is shown.
     */
    JSONArray jsonArray;
    String box_details;
    /**
     * Stays null when the two-argument constructor is used; it is forwarded unchanged as the
     * "fragment" extra when a left swipe reopens BarcodeScan.
     */
    String fragment;



    /**
     * Takes the barcode from preferences at construction time, so a barcode saved after this point
     * is not picked up by this task.
     */
    FindBarcode(Activity context, String endpoint) {
        String ip = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myURL", "");
        SharedPreferences settings = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        // The URL is base + endpoint + URL-encoded barcode joined with no separator, so the stored
        // base and endpoint must carry their own slashes. A missing preference contributes "".
        myURL = ip + endpoint + Uri.encode(settings.getString(scannedbarcode, ""));
        this.context = context;
        code = "";
        volume = "";
        box_details="";


        SharedPreferences shared_settings = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        // Saves the composed lookup URL under "URL" in the same preferences it read the base from;
        // apply() writes it asynchronously.
        shared_settings.edit().putString("URL", myURL).apply();
    }
    /**
     * Same setup as the two-argument constructor, and it also records the fragment tag used by the
     * swipe-left navigation.
     */
    FindBarcode(Activity context, String endpoint, String fragment) {
        String ip = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myURL", "");
        SharedPreferences settings = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        myURL = ip + endpoint + Uri.encode(settings.getString(scannedbarcode, ""));
        this.context = context;
        code = "";
        volume = "";
        box_details="";
        SharedPreferences shared_settings = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        shared_settings.edit().putString("URL", myURL).apply();
        this.fragment=fragment;
    }

    /**
     * readLine strips line terminators, so a multi-line body comes back joined into one line; JSON
     * parsing is unaffected. The stream is closed only on the normal path.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Sends a GET with the app key in the X-LC-APP-Auth header and asks for JSON. Any exception is
     * logged and yields "", and a null entity stream yields "Did not work!"; neither parses as a
     * JSON array, so both end as "Tube not found!".
     */
    public static String GET(String url, String myKey) {
        InputStream inputStream = null;
        String result = "";
        HttpGet httpGet;
        httpGet = new HttpGet(url);
        httpGet.addHeader("X-LC-APP-Auth", myKey);
        httpGet.addHeader("Accept", "application/json");
        try {

            // make GET request to the given URL
            HttpClient httpClient = new DefaultHttpClient();
            // The request is blocking, which is why it is only called from doInBackground here,
            // off the UI thread.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else
                result = "Did not work!";
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" so Log.d never gets a null
            // argument.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }


    /**
     * Runs on the UI thread before the request. The spinner is cancelable, so the user can dismiss
     * it while the request is still running.
     */
    protected void onPreExecute() {
        super.onPreExecute();

        // Preparing progress dialog
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        // The details dialog is created here, before the request, because onPostExecute uses
        // myDialog without creating it.
        myDialog = new Dialog(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // The key is read on each run, so a changed key takes effect on the next lookup without
        // rebuilding the URL.
        String myKey = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE).getString("myKey", "");

        return GET(myURL, myKey);

    }

    @SuppressLint("ResourceType")
    protected void onPostExecute(String result) {
        jsonStr = result;
        String box_id, box_name, location, name, count, unique_code,label;
        // Stays an empty array if parsing fails at the first two steps, which gives an empty
        // position grid.
        String [] positions = {};
        box_id=""; box_name=""; location=""; name=""; count=""; unique_code="";label="";
        //Hashmap to store mapping from storage-type-id to storage-type-name
        final HashMap<Integer, String> storage_types = new HashMap<Integer, String>();


        //The two default storage types are Main and Secondary
        storage_types.put(0, "Main");
        storage_types.put(1, "Secondary");

        String module_name;
        int type;
        JSONObject jsonObj;
        module_name = "";
        type = 0;
        try {
            jsonArray = new JSONArray(jsonStr);
            // The last array element supplies every detail field. An empty array makes this
            // getJSONObject(-1) throw, so all strings stay "" and the not-found toast is shown.
            jsonObj= jsonArray.getJSONObject(jsonArray.length()-1);

            //Parsing the jsonArray received from the server
            //Collecting the box details of every entry into a String Array
            positions = new String[jsonArray.length()];

            // With several records, each one's box_details becomes a grid cell; for example, 3
            // records give positions[0..2]. With one record, both branches fill positions[0] from
            // the same object.
            if (jsonArray.length() > 1) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    positions[i] = json.getString("box_details");
                    Log.e("Innfoo", String.valueOf(positions[i]));
                }
            } else {
                positions[0]= jsonObj.getString("box_details");
            }
            Log.e("Long l", String.valueOf(jsonArray.length()));


            // getString throws when the key is absent, which aborts parsing here before label or
            // name is read.
            jsonObj.getString("api_storage_type");
            // A record without "label" falls back to its "name". If that is missing too, the
            // exception reaches the outer catch.
            try{
                label=jsonObj.getString("label");
            }catch (Exception e){
                label=jsonObj.getString("name");
            }

            // The numeric storage type indexes storage_types; for example, "1" maps to
            // "Secondary".
            type = Integer.parseInt(jsonObj.getString("api_storage_type"));
            module_name = jsonObj.getString("module_name");

            volume = jsonObj.getString("volume");
            // Joins the count with the module short name; for example, count "3" and short name
            // "AB" show as "3/AB".
            count = jsonObj.getString("count") + "/" + jsonObj.getString("module_short_name");
            box_id = jsonObj.getString("box_id");
            box_name = jsonObj.getString("box_name");
            location = jsonObj.getString("location");
            name = jsonObj.getString("name");
            unique_code = jsonObj.getString("unique_code");

        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        // The dialog opens once label or name was read, even if a later key was missing, so the
        // fields parsed after that failure stay "". Reaching this branch also means jsonArray was
        // parsed, so it is not null below.
        if (!name.equals("") || !label.equals("")) {
            myDialog.setContentView(R.layout.sample_details);
            TextView Barcode = (TextView) myDialog.findViewById(R.id.barcode);
            TextView Label = (TextView) myDialog.findViewById(R.id.label);
            TextView Module = (TextView) myDialog.findViewById(R.id.module);
            TextView unique_txt = (TextView) myDialog.findViewById(R.id.unique_code);

            TextView Storage = (TextView) myDialog.findViewById(R.id.storage);
            TextView Equipment = (TextView) myDialog.findViewById(R.id.equipment);
            TextView Box_id = (TextView) myDialog.findViewById(R.id.box_id);
            TextView Box_name = (TextView) myDialog.findViewById(R.id.box_name);
            final TextView textVolume = (TextView) myDialog.findViewById(R.id.volume);
            final GridView gridView = (GridView) myDialog.findViewById(R.id.gridPositions);
            final LinearLayout volume_layout = (LinearLayout) myDialog.findViewById(R.id.volume_layout);
            final LinearLayout delete_layout = (LinearLayout) myDialog.findViewById(R.id.delete_layout);
            final LinearLayout volume_layouts = (LinearLayout) myDialog.findViewById(R.id.volume_layouts);

            delete_layout.setVisibility(View.GONE);
            volume_layout.setVisibility(View.GONE);

            final PositionsAdapter positionsAdapter = new PositionsAdapter(context, positions);

            gridView.setAdapter(positionsAdapter);

            Barcode.setText(count);
            Label.setText(label);
            Module.setText(module_name);
            // Only ids 0 and 1 are in the map; any other type id makes get return null.
            Storage.setText(storage_types.get(type));
            Box_id.setText(box_id);
            Box_name.setText(box_name);
            textVolume.setText(volume);
            Equipment.setText(location);
            unique_txt.setText(unique_code);

            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Grid height in raw pixels steps with the number of positions: 0 items give 0, 1 to 5
            // give 80, 6 to 10 give 160, and more give 400. For example, 7 positions get 160.
            if(positionsAdapter.getCount()==0){
                params.height= 0;
            }
            else if(positionsAdapter.getCount()<=5) {
                params.height = 80;
            }
            else if(positionsAdapter.getCount()<=10)
            {
                params.height = 160;
            }
            else {
                params.height = 400;
            }
            gridView.setLayoutParams(params);


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a cell shows that position's box_details text as a toast.
                    Toast.makeText(context, positionsAdapter.getItem(position), Toast.LENGTH_SHORT).show();
                }
            });

            final Button yes_remove, no_remove, edit_vol;
            final EditText enter_vol;
            enter_vol = (EditText) myDialog.findViewById(R.id.enterVolume1);
            edit_vol = (Button) myDialog.findViewById(R.id.editVolume1);
            yes_remove = (Button) myDialog.findViewById(R.id.yes);
            no_remove = (Button) myDialog.findViewById(R.id.no);

            edit_vol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty field or the exact text "0" is rejected; the check compares
                    // strings, so "0.0" passes.
                    if (!enter_vol.getText().toString().isEmpty() &&
                            !enter_vol.getText().toString().equals("0")) {
                        // The removal request is started before the local display is updated, and
                        // the shown volume is not read back from it.
                        RemoVolumeAsyn newasync = new RemoVolumeAsyn(context, enter_vol.getText().toString());
                        newasync.execute();
                        // The shown volume is reduced locally and clamped at zero; for example, 10
                        // minus 3 shows "7.0", and 2 minus 5 shows "0".
                        Float vol = Float.parseFloat(textVolume.getText().toString()) - Float.parseFloat(enter_vol.getText().toString());
                        if (vol >= 0) {
                            textVolume.setText(String.valueOf(vol));
                        } else {
                            textVolume.setText(String.valueOf(0));
                        }
                        enter_vol.setText("");
                        // Hides the soft keyboard only if some view in the dialog still has focus.
                        View view = myDialog.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    } else {


                        Toast toast = Toast.makeText(context, "Enter a positive quantity for volume!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Whether the amount was accepted or rejected, every removal panel and its
                    // controls are collapsed afterwards.
                    delete_layout.setVisibility(View.GONE);
                    volume_layout.setVisibility(View.GONE);
                    edit_vol.setVisibility(View.GONE);
                    enter_vol.setVisibility(View.GONE);
                    no_remove.setVisibility(View.GONE);
                    yes_remove.setVisibility(View.GONE);
                }
            });

            yes_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming removal opens remove_samples and finishes the current activity,
                    // which also ends this dialog's host.
                    Intent intent = new Intent(context, remove_samples.class);
                    context.startActivity(intent);
                    context.finish();
                }
            });


            no_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the confirm panel 1000 pixels upward over 500 ms. The view is then
                    // set to GONE.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -1000);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    delete_layout.startAnimation(animation);
                    no_remove.setVisibility(View.GONE);
                    yes_remove.setVisibility(View.GONE);
                    delete_layout.setVisibility(View.GONE);
                }
            });
            myDialog.setCanceledOnTouchOutside(true);
            Window window = myDialog.getWindow();
            // Sizes the dialog window to the display size minus 10 pixels in width and 6 in
            // height.
            window.setLayout(width - 10, height - 6);
            // Gestures are read only from touches on the close strip, which feeds its events into
            // this Swipe detector.
            Swipe swipe = new Swipe();
            swipe.setListener(new SwipeListener() {
                @Override
                public void onSwipingLeft(final MotionEvent event) {
                }

                @Override
                public boolean onSwipedLeft(final MotionEvent event) {
                    // A left swipe goes back to scanning, passing the fragment tag, and finishes
                    // this activity.
                    Intent intent = new Intent(context, BarcodeScan.class);
                    intent.putExtra("fragment", fragment);

                    context.startActivity(intent);
                    context.finish();

                    return true;
                }

                @Override
                public void onSwipingRight(final MotionEvent event) {
                }

                @Override
                public boolean onSwipedRight(final MotionEvent event) {
                    myDialog.dismiss();
                    return true;
                }

                @Override
                public void onSwipingUp(final MotionEvent event) {
                }

                @Override
                public boolean onSwipedUp(final MotionEvent event) {
                    // Up and down swipes return false and trigger nothing.
                    return false;
                }

                @Override
                public void onSwipingDown(final MotionEvent event) {
                }

                @Override
                public boolean onSwipedDown(final MotionEvent event) {
                    return false;
                }
            });
            LinearLayout close = (LinearLayout) myDialog.findViewById(R.id.close);
            close.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the close strip goes to the swipe detector, and returning
                    // true consumes it.
                    swipe.dispatchTouchEvent(event);
                    return true;
                }
            });

            myDialog.show();
            // The spinner is closed only after the details dialog is shown; the not-found branch
            // closes it too.
            pDialog.dismiss();
            remove_sample = (Button) myDialog.findViewById(R.id.removeTube);


            // Removing the whole sample is offered only for a single record that has a volume and
            // at least one position.
            if(jsonArray.length()>1 || volume.isEmpty() ||positionsAdapter.isEmpty()){
                remove_sample.setVisibility(View.GONE);
            }

            remove_sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the confirm panel hides the volume controls first, so only one
                    // removal panel is visible at a time. A second tap collapses everything.
                    if (delete_layout.getVisibility() == View.GONE || delete_layout.getVisibility() == View.INVISIBLE) {
                        edit_vol.setVisibility(View.GONE);
                        enter_vol.setVisibility(View.GONE);
                        volume_layout.setVisibility(View.GONE);
                        no_remove.setVisibility(View.VISIBLE);
                        yes_remove.setVisibility(View.VISIBLE);
                        TranslateAnimation animation = new TranslateAnimation(0, 0, -1000, 0);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        delete_layout.startAnimation(animation);
                        delete_layout.setVisibility(View.VISIBLE);
                    } else {
                        delete_layout.setVisibility(View.GONE);
                        volume_layout.setVisibility(View.GONE);
                        edit_vol.setVisibility(View.GONE);
                        enter_vol.setVisibility(View.GONE);
                        no_remove.setVisibility(View.GONE);
                        yes_remove.setVisibility(View.GONE);
                    }
                }
            });

            remove_volume = (Button) myDialog.findViewById(R.id.removeVolume);
            // A zero volume hides the button but keeps its space; the next check may still turn it
            // fully GONE.
            if (volume.equals("0"))
                remove_volume.setVisibility(View.INVISIBLE);

            if(jsonArray.length()>1 || volume.isEmpty() ||positionsAdapter.isEmpty()){
                remove_volume.setVisibility(View.GONE);
            }


            remove_volume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Mirrors the sample-removal toggle: it shows the amount field and its button,
                    // hides the confirm panel and slides the volume panel in from above.
                    if (volume_layout.getVisibility() == View.GONE || volume_layout.getVisibility() == View.INVISIBLE) {
                        no_remove.setVisibility(View.GONE);
                        yes_remove.setVisibility(View.GONE);
                        delete_layout.setVisibility(View.GONE);
                        edit_vol.setVisibility(View.VISIBLE);
                        enter_vol.setVisibility(View.VISIBLE);
                        TranslateAnimation animation = new TranslateAnimation(0, 0, -1000, 0);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        volume_layout.startAnimation(animation);
                        volume_layout.setVisibility(View.VISIBLE);
                    } else {
                        delete_layout.setVisibility(View.GONE);
                        volume_layout.setVisibility(View.GONE);
                        edit_vol.setVisibility(View.GONE);
                        enter_vol.setVisibility(View.GONE);
                        no_remove.setVisibility(View.GONE);
                        yes_remove.setVisibility(View.GONE);
                    }
                }
            });

            // The volume row gets the toggle only in the case where the removal buttons were
            // left shown above.
            if(!(jsonArray.length()>1 || volume.isEmpty() ||positionsAdapter.isEmpty())){
                volume_layouts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Uses the same toggle as the remove-volume button, so tapping either the
                        // row or the button opens or closes the same panel.
                        if (volume_layout.getVisibility() == View.GONE || volume_layout.getVisibility() == View.INVISIBLE) {
                            no_remove.setVisibility(View.GONE);
                            yes_remove.setVisibility(View.GONE);
                            delete_layout.setVisibility(View.GONE);
                            edit_vol.setVisibility(View.VISIBLE);
                            enter_vol.setVisibility(View.VISIBLE);
                            TranslateAnimation animation = new TranslateAnimation(0, 0, -1000, 0);
                            animation.setDuration(500);
                            animation.setFillAfter(true);
                            volume_layout.startAnimation(animation);
                            volume_layout.setVisibility(View.VISIBLE);
                        } else {
                            delete_layout.setVisibility(View.GONE);
                            volume_layout.setVisibility(View.GONE);
                            edit_vol.setVisibility(View.GONE);
                            enter_vol.setVisibility(View.GONE);
                            no_remove.setVisibility(View.GONE);
                            yes_remove.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Tapping the close strip collapses every removal panel but leaves the dialog open.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete_layout.setVisibility(View.GONE);
                    volume_layout.setVisibility(View.GONE);
                    edit_vol.setVisibility(View.GONE);
                    enter_vol.setVisibility(View.GONE);
                    no_remove.setVisibility(View.GONE);
                    yes_remove.setVisibility(View.GONE);
                }
            });
            btnClose = (Button) myDialog.findViewById(R.id.close_details);
            // Only this button and a right swipe dismiss the dialog; tapping outside it also
            // cancels it.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });


        } else {
            // Reached when neither name nor label was parsed, including failed requests and empty
            // arrays.
            pDialog.dismiss();
            Toasty.error(context, "Tube not found!", Toast.LENGTH_SHORT, true).show();

        }
    }

}
