/*
 * Looks up a scanned tube barcode against a web service in three ways and shows a matching record
 * in a details dialog with sample-removal and volume-removal controls. The constructor reads the
 * service base URL and the scanned barcode from shared preferences, builds one lookup URL per mode
 * and shows a blocking progress dialog. doInBackground then issues three authenticated GET
 * requests through GET, keeping each response at the same index as its URL. onPostExecute checks
 * each index against the barcode's shape, parses that JSON array, fills the dialog from its last
 * record and stores which mode matched. When all three indices miss, an error toast is shown
 * instead.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per scan; the index order 0..2 is shared by myurl, url_code and the result array, so
 * the three must stay aligned.
 */
public class FindBarcode2 extends AsyncTask<String, Void, String[]> {
    /**
     * Shown from construction until either a record's dialog is built or every lookup has missed.
     */
    ProgressDialog mProgressDialog;
    Activity context;
    String myBarcode;
    /**
     * Only indices 0 to 2 are filled and read; index i is the lookup whose label is url_code[i].
     */
    String[] myurl = new String[4];
    public String code = "";
    String myURL;
    private ProgressDialog pDialog;
    JSONArray jsonArray;

    Dialog myDialog;
    Button btnClose;

    /**
     * Counts lookup indices that were skipped or returned no usable record; reaching 3 means every
     * mode missed.
     */
    int notFoundCount;

    /**
     * Name of the preference key under which the scanned barcode is stored in "barcodescan".
     */
    public static final String scannedbarcode = "myBarcode";
    /**
     * Raw response text of the most recent index that was parsed, kept across loop iterations.
     */
    public String jsonStr;
    /**
     * Holds the box_details of the last record parsed, separate from the local array that feeds
     * the positions grid.
     */
    String box_details = "";
    /**
     * Mode labels written to the "myBarcodeType" preference when the lookup at the same index
     * finds a record.
     */
    String[] url_code = new String[3];

    Button removeSampleButton, removeVolumeButton;
   /**
    * Field rather than local because the button-visibility checks after the dialog is built read
    * it; each successfully parsed record overwrites it.
    */
   String volume = "";
    /**
     * Preferences are read once here, so a barcode or URL saved after construction is not seen by
     * this task; because a progress dialog is shown here, the task should be constructed on the UI
     * thread with a live Activity.
     */
    FindBarcode2(Activity context){
        // The base URL is read into a local variable; the URLs below are built from that local.
        SharedPreferences settings = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String myURL = settings.getString("myURL", "");

        // The barcode saved by the scanning screen is the single input for all three lookups.
        SharedPreferences settings2 = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        myBarcode = settings2.getString("myBarcode", "");

        this.context = context;


        // The barcode is URL-encoded and appended to the URL.
        myurl[0] = myURL + "/webservice/index.php?v=2&action=tube_sorter&barcode=" + Uri.encode(myBarcode);
        // Same query with the barcode sent as a unique code instead of a general barcode.
        myurl[1] = myURL + "/webservice/index.php?v=2&action=tube_sorter&unique_code=" + Uri.encode(myBarcode);
        myurl[2] = myURL + "/webservice/index.php?v=2&action=tube_sorter&aliquot_barcode=" + Uri.encode(myBarcode);

        // Labels stored in preferences on a match so later screens can tell how the barcode was
        // resolved.
        url_code[0] = "generalBarcode";
        url_code[1] = "uniqueCode";
        url_code[2] = "aliquotBarcode";
        code = "";
        // Indeterminate progress dialog that blocks the screen until onPostExecute dismisses it.
        mProgressDialog = ProgressDialog.show(context, "Please wait", "Importing data...", true);
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so any line breaks in the
     * response are dropped before JSON parsing.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the stream once fully read; the caller does not close it.
        inputStream.close();
        return result;
    }

    /**
     * Builds a GET with the API key in the X-LC-APP-Auth header and a JSON Accept header; returns
     * the body, "Did not work!" when the entity has no content, or an empty string when the
     * request throws.
     */
    public static String GET(String url,String myKey) {
        InputStream inputStream = null;
        String result = "";
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("X-LC-APP-Auth",myKey);
        httpGet.addHeader("Accept","application/json");
        // Any failure, such as a network error, is logged and swallowed, so callers only see an
        // empty string and must treat unparsable text as a miss.
        try {

            // make GET request to the given URL
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
             else{
                // This text is not valid JSON, so onPostExecute counts it as not found.
                result = "Did not work!";

            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Prepares dialogs on the UI thread before the background requests start; myDialog must exist
     * before onPostExecute fills it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This cancelable dialog is dismissed after the details dialog is shown.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        myDialog = new Dialog(context);

    }

    /**
     * Runs off the UI thread; the three requests are sent one after another, so total time is the
     * sum of the three response times.
     */
    @Override
    protected String[] doInBackground(String... strings) {

        // The API key is read here rather than in the constructor, just before the requests.
        SharedPreferences key = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String myKey = key.getString("myKey","");
        String[] listData = new String[3];

        for(int i = 0 ; i <= 2 ; i ++){
            listData[i] = GET(myurl[i],myKey);
        }

        // listData[i] is the response for myurl[i], even when the request failed and yielded "" or
        // "Did not work!".
        return listData;
    }

    /**
     * Tests whether the text after the first slash is exactly two characters; when there is no
     * slash the split has no second part, the exception is caught, and the result depends on the
     * index instead.
     */
    private boolean isGeneral(String barcode, int i){
        try {
            String[] separable = barcode.split("/");

            // For example "12/AB" passes for every index, while "12/ABC" fails for every index.
            return separable[1].length() == 2;
        }catch (Exception e){
            // A barcode without a slash, such as "ABC123", is rejected for the general-barcode
            // lookup at index 0 but allowed for the other two.
            return i != 0;
        }
    }

    /**
     * Each lookup index either counts a miss or rebuilds the shared details dialog, so when
     * several indices match, the last matching index decides what is shown and which mode is
     * stored.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onPostExecute(String[] result) {

        for(int urlIndex = 0; urlIndex <= 2; urlIndex++) {

            // Aliquot lookups at index 2 are only considered for barcodes starting with 'A'; any
            // index also counts as a miss when isGeneral rejects it.
            if((myBarcode.charAt(0) != 'A' && urlIndex == 2) || (!isGeneral(myBarcode,urlIndex))){
                notFoundCount++;

            }
            else {
                jsonStr = result[urlIndex];

                // Local array of positions passed to the grid adapter; it shadows the String field
                // of the same name.
                String[] box_details = new String[0];
                // Maps the numeric api_storage_type to a display word; values other than 0 and 1
                // map to null.
                HashMap<Integer, String> storageType = new HashMap<Integer, String>();
                storageType.put(0, "Main");
                storageType.put(1, "Secondary");
                int status = 0;

                String barcode = "",
                        label = "",
                        module = "",
                        box_name = "",
                        box_id = "",
                        name = "",
                        unique_code = "",
                        equipmentString = "";

                try {
                    // A response that is empty, "Did not work!" or otherwise not a JSON array
                    // throws JSONException, leaving name and label empty so the index counts as a
                    // miss.
                    jsonArray = new JSONArray(jsonStr);
                    // The last element supplies the detail fields; an empty array makes this index
                    // -1, which throws and also ends as a miss.
                    JSONObject data = jsonArray.getJSONObject(jsonArray.length() - 1);

                    box_details = new String[jsonArray.length()];

                    // With several records every record's box_details goes to the grid; with one,
                    // only that record's.
                    if (jsonArray.length() > 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            box_details[i] = jsonArray.getJSONObject(i).getString("box_details");
                            Log.e("Innfoo", String.valueOf(box_details[i]));

                        }
                    } else {
                        // For a single-element array data is element 0, so this fills the only
                        // slot.
                        box_details[0] = data.getString("box_details");
                    }

                    Log.e("Long l", String.valueOf(jsonArray.length()));

                    String storageTypeValue = data.getString("api_storage_type");
                    // Records without a "label" key fall back to their "name" for the label text.
                    try {
                        label = data.getString("label");
                    } catch (Exception e) {
                        label = data.getString("name");
                    }
                    // For example "1" gives status 1 and the storage text "Secondary".
                    status = Integer.parseInt(storageTypeValue);
                    module = data.getString("module_name");
                    volume = data.getString("volume");
                    // Shown as count/short name, for example a count of 3 in module "FR" shows
                    // "3/FR".
                    barcode = data.getString("count") + "/"
                            + data.getString("module_short_name");
                    box_id = data.getString("box_id");
                    box_name = data.getString("box_name");
                    // Updates the String field, not the local array used by the grid.
                    this.box_details = data.getString("box_details");
                    equipmentString = data.getString("location");

                    name = data.getString("name");
                    unique_code = data.getString("unique_code");

                } catch (JSONException e) {
                    // Parsing stops at the first missing key, so fields read before it keep their
                    // values and the dialog may show a partial record.
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }


                // A record counts as found only when name or label was read; e.g. a record with a
                // label but no "name" key is still displayed.
                if (name.equals("") && label.equals("")) {
                    notFoundCount++;

                } else {

                    // The same Dialog instance is reused; setting the content view again replaces
                    // any views from an earlier matching index.
                    myDialog.setContentView(R.layout.sample_details);

                    TextView barcode_view = (TextView) myDialog.findViewById(R.id.barcode);
                    TextView label_view = (TextView) myDialog.findViewById(R.id.label);
                    TextView module_view = (TextView) myDialog.findViewById(R.id.module);
                    TextView storage_view = (TextView) myDialog.findViewById(R.id.storage);
                    TextView equipment_view = (TextView) myDialog.findViewById(R.id.equipment);
                    TextView box_id_view = (TextView) myDialog.findViewById(R.id.box_id);
                    TextView box_name_view = (TextView) myDialog.findViewById(R.id.box_name);
                    TextView volume_view = (TextView) myDialog.findViewById(R.id.volume);
                    GridView gridView = (GridView) myDialog.findViewById(R.id.gridPositions);
                    TextView unique_code_view = (TextView) myDialog.findViewById(R.id.unique_code);
                    LinearLayout volume_layout = (LinearLayout) myDialog.findViewById(R.id.volume_layout);
                    LinearLayout delete_layout = (LinearLayout) myDialog.findViewById(R.id.delete_layout);
                    LinearLayout volume_layouts = (LinearLayout) myDialog.findViewById(R.id.volume_layouts);

                      // Both action panels start hidden and are only revealed by the buttons
                      // below.
                      delete_layout.setVisibility(View.GONE);
                    volume_layout.setVisibility(View.GONE);


                    // Stores the mode that matched, using the label at the same index as the URL;
                    // commit writes synchronously before the dialog is shown.
                    SharedPreferences codeScanType = context.getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit_codeScanType = codeScanType.edit();

                    edit_codeScanType.putString("myBarcodeType", url_code[urlIndex]);
                    edit_codeScanType.commit();



                    // The adapter is built from the local box_details array, one grid cell per
                    // position string.
                    final PositionsAdapter positionsAdapter = new PositionsAdapter(context,box_details);




                    barcode_view.setText(barcode);
                    label_view.setText(label);
                    module_view.setText(module);
                    // Looks up the display word for the parsed status; the default 0 shows "Main"
                    // when parsing failed before the status was read.
                    storage_view.setText(storageType.get(status));
                    box_id_view.setText(box_id);
                    box_name_view.setText(box_name);
                    volume_view.setText(volume);
                    unique_code_view.setText(unique_code);
                    equipment_view.setText(equipmentString);

                    gridView.setAdapter(positionsAdapter);
                    // A found record ends the wait; on the all-miss path the progress dialog is
                    // dismissed at the end instead.
                    mProgressDialog.dismiss();

                    // Tapping a grid cell shows that cell's position string as a toast.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Toast.makeText(context, positionsAdapter.getItem(position), Toast.LENGTH_SHORT).show();
                        }
                    });



                    // Grid height in pixels scales in steps with the number of positions instead
                    // of wrapping its content.
                    ViewGroup.LayoutParams params = gridView.getLayoutParams();

                    // For example 7 positions fall in the 6 to 10 band and get a height of 160;
                    // none collapses the grid to 0.
                    if (positionsAdapter.getCount() == 0) {
                        params.height = 0;
                    } else if (positionsAdapter.getCount() <= 5) {
                        params.height = 80;
                    } else if (positionsAdapter.getCount() <= 10) {
                        params.height = 160;
                    } else {
                        params.height = 400;
                    }

                    gridView.setLayoutParams(params);


                    // The dialog is sized to nearly the full screen, 4 pixels narrower and 2
                    // pixels shorter than the display.
                    Display display = context.getWindowManager().getDefaultDisplay();

                    // Get display size and store it in a Point object
                    Point theSize = new Point();
                    display.getSize(theSize);

                    int width = theSize.x;
                    int height = theSize.y;

                    myDialog.getWindow().setLayout(width - 4, height - 2);


                    // Swipe gestures on the close strip navigate: left returns to the scanner,
                    // right dismisses the dialog.
                    final Swipe swipe = new Swipe();
                    swipe.setListener(new SwipeListener() {
                        @Override
                        public void onSwipingLeft(final MotionEvent event) {

                        }

                        // Opens BarcodeScan on its main fragment and finishes the current
                        // Activity, returning true to mark the gesture handled.
                        @Override
                        public boolean onSwipedLeft(final MotionEvent event) {

                            Intent intent = new Intent(context, BarcodeScan.class);
                            intent.putExtra("fragment", "main");
                            context.startActivity(intent);
                            context.finish();
                            return true;
                        }

                        @Override
                        public void onSwipingRight(final MotionEvent event) {

                        }

                        // Only closes the dialog; the Activity stays open.
                        @Override
                        public boolean onSwipedRight(final MotionEvent event) {

                            myDialog.dismiss();

                            return true;
                        }

                        @Override
                        public void onSwipingUp(final MotionEvent event) {

                        }

                        // Vertical swipes are not handled and return false.
                        @Override
                        public boolean onSwipedUp(final MotionEvent event) {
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

                    // The close strip both feeds touch events to the swipe detector and carries a
                    // click handler that collapses the panels.
                    final LinearLayout close = (LinearLayout) myDialog.findViewById(R.id.close);

                    close.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View v, final MotionEvent event) {
                            // pass the events to the swipe detector
                            swipe.dispatchTouchEvent(event);
                            // Returning true consumes every touch on the strip.
                            return true;
                        }
                    });

                    // The details dialog is shown before the action buttons are wired; listeners
                    // set afterwards still take effect.
                    myDialog.show();
                    pDialog.dismiss();

                    // Views of the volume-edit and delete-confirm panels, captured once so the
                    // listeners below can toggle them.
                    final EditText enter_vol = (EditText) myDialog.findViewById(R.id.enterVolume1);
                     final Button editVolume = (Button) myDialog.findViewById(R.id.editVolume1);
                     final Button yes = (Button) myDialog.findViewById(R.id.yes);
                     final Button no = (Button) myDialog.findViewById(R.id.no);


                     // Submits a volume removal and updates the shown volume locally without
                     // waiting for the server response.
                     editVolume.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // Rejects empty input and the literal "0"; other text is passed on as
                             // entered.
                             if (!enter_vol.getText().toString().isEmpty() && !enter_vol.getText().toString().equals("0")) {

                                 // Sends the entered amount to the server through a separate task
                                 // owned by the same Activity.
                                 RemoVolumeAsyn remo = new RemoVolumeAsyn(context, enter_vol.getText().toString());
                                 remo.execute();

                                 // For example a shown volume of 10.5 and an entry of 3 gives 7.5;
                                 // an entry larger than the shown volume yields a negative result.
                                 Float vol = Float.parseFloat(volume_view.getText().toString()) - Float.parseFloat(enter_vol.getText().toString());

                                 // Negative results are clamped so the shown volume never goes
                                 // below 0.
                                 if (vol >= 0)
                                     volume_view.setText(String.valueOf(vol));
                                 else
                                     volume_view.setText(String.valueOf(0));
                                 // Clears the field and hides the soft keyboard only after a
                                 // submitted amount.
                                 enter_vol.setText("");
                                 View view = myDialog.getCurrentFocus();
                                 if (view != null) {
                                     InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                     imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                 }
                             } else {
                                 Toast.makeText(context, "Enter a positive quantity for volume!", Toast.LENGTH_LONG).show();
                             }

                             // The volume panel closes after every click, whether or not the input
                             // was accepted.
                             volume_layout.setVisibility(View.GONE);
                             editVolume.setVisibility(View.GONE);
                             enter_vol.setVisibility(View.GONE);
                         }
                     });
                     // Confirming removal hands over to the remove_samples screen and finishes the
                     // current Activity.
                     yes.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent i = new Intent(context, remove_samples.class);
                             context.startActivity(i);
                             context.finish();
                         }
                     });

                     // Declining slides the delete panel up by 1000 pixels over half a second and
                     // hides its buttons.
                     no.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // The animation moves only vertically, from the current position to
                             // 1000 pixels above it.
                             TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                                     -1000);
                             animate.setDuration(500);
                             animate.setFillAfter(true);
                             delete_layout.startAnimation(animate);
                             no.setVisibility(View.GONE);
                             yes.setVisibility(View.GONE);
                             delete_layout.setVisibility(View.GONE);
                         }
                     });


                    // show and dismiss are repeated here; calling them again on an already shown
                    // or dismissed dialog has no further effect.
                    myDialog.show();
                    pDialog.dismiss();

                    // Removal is offered only for a single record that has a volume and at least
                    // one position.
                    removeSampleButton = (Button) myDialog.findViewById(R.id.removeTube);

                    // Hidden buttons stay in the layout as INVISIBLE, keeping their space.
                    if(jsonArray.length() > 1 || this.volume.isEmpty() || positionsAdapter.isEmpty())
                        removeSampleButton.setVisibility(View.INVISIBLE);

                    // Toggles the delete-confirm panel; opening it closes the volume panel and
                    // slides the confirm panel in from 1000 pixels above.
                    removeSampleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The panel counts as open only when it is VISIBLE; GONE and INVISIBLE
                            // both count as closed.
                            if (delete_layout.getVisibility() != View.GONE && delete_layout.getVisibility() != View.INVISIBLE) {
                                delete_layout.setVisibility(View.GONE);
                                volume_layout.setVisibility(View.GONE);

                                editVolume.setVisibility(View.GONE);
                                enter_vol.setVisibility(View.GONE);
                                no.setVisibility(View.GONE);
                                yes.setVisibility(View.GONE);
                            } else {
                                // The two panels are mutually exclusive, so the volume controls
                                // are hidden before the confirm panel opens.
                                editVolume.setVisibility(View.GONE);
                                enter_vol.setVisibility(View.GONE);
                                volume_layout.setVisibility(View.GONE);

                                no.setVisibility(View.VISIBLE);
                                yes.setVisibility(View.VISIBLE);

                                // Slides the panel from 1000 pixels above down to its place over
                                // 500 ms, keeping the end position.
                                TranslateAnimation animate = new TranslateAnimation(0, 0, -1000,
                                        0);
                                animate.setDuration(500);
                                animate.setFillAfter(true);
                                delete_layout.startAnimation(animate);

                                delete_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    });


                    // Volume removal has its own visibility rules, checked against the volume read
                    // from the last parsed record.
                    removeVolumeButton = (Button) myDialog.findViewById(R.id.removeVolume);
                    Log.e("Volume123", this.volume);


                    // A volume of exactly "0" hides the button; values such as "0.0" do not match
                    // this text check.
                    if (this.volume.equals("0")) {
                        removeVolumeButton.setVisibility(View.INVISIBLE);
                    }

                    // The same single-record, non-empty volume and non-empty position conditions
                    // that govern sample removal also apply here.
                    if (jsonArray.length() > 1 || this.volume.isEmpty() || positionsAdapter.isEmpty())
                        removeVolumeButton.setVisibility(View.INVISIBLE);

                    // Toggles the volume-edit panel: closes everything if it is open, otherwise
                    // hides the confirm panel and slides the volume input in.
                    removeVolumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Open means VISIBLE; GONE or INVISIBLE means the panel is closed and
                            // will be opened.
                            if (volume_layout.getVisibility() != View.GONE && volume_layout.getVisibility() != View.INVISIBLE) {
                                delete_layout.setVisibility(View.GONE);
                                volume_layout.setVisibility(View.GONE);
                                editVolume.setVisibility(View.GONE);
                                enter_vol.setVisibility(View.GONE);
                                no.setVisibility(View.GONE);
                                yes.setVisibility(View.GONE);

                            } else {
                                // Hiding the confirm controls first keeps only one panel visible
                                // at a time.
                                no.setVisibility(View.GONE);
                                yes.setVisibility(View.GONE);
                                delete_layout.setVisibility(View.GONE);
                                editVolume.setVisibility(View.VISIBLE);
                                enter_vol.setVisibility(View.VISIBLE);

                                TranslateAnimation animate = new TranslateAnimation(0, 0, -1000,
                                        0);
                                animate.setDuration(500);
                                animate.setFillAfter(true);
                                volume_layout.startAnimation(animate);
                                volume_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The volume area itself acts as a second toggle, but only when the removal
                    // buttons are allowed, matching the removeVolumeButton behaviour.
                    if (!(jsonArray.length() > 1 || this.volume.isEmpty() || positionsAdapter.isEmpty())) {
                        volume_layouts.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (volume_layout.getVisibility() != View.GONE && volume_layout.getVisibility() != View.INVISIBLE) {
                                    delete_layout.setVisibility(View.GONE);
                                    volume_layout.setVisibility(View.GONE);
                                    editVolume.setVisibility(View.GONE);
                                    enter_vol.setVisibility(View.GONE);
                                    no.setVisibility(View.GONE);
                                    yes.setVisibility(View.GONE);

                                } else {
                                    no.setVisibility(View.GONE);
                                    yes.setVisibility(View.GONE);
                                    delete_layout.setVisibility(View.GONE);
                                    editVolume.setVisibility(View.VISIBLE);
                                    enter_vol.setVisibility(View.VISIBLE);

                                    TranslateAnimation animate = new TranslateAnimation(0, 0, -1000,
                                            0);
                                    animate.setDuration(500);
                                    animate.setFillAfter(true);
                                    volume_layout.startAnimation(animate);
                                    volume_layout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }


                    // Collapses both action panels and their controls without closing the dialog.
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_layout.setVisibility(View.GONE);
                            volume_layout.setVisibility(View.GONE);
                            editVolume.setVisibility(View.GONE);
                            enter_vol.setVisibility(View.GONE);
                            no.setVisibility(View.GONE);
                            yes.setVisibility(View.GONE);
                        }
                    });






                    // Dedicated button that closes the details dialog while leaving the Activity
                    // open.
                    btnClose = (Button) myDialog.findViewById(R.id.close_details);


                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                }
            }
        }

        // Only when every lookup index missed is the error toast shown and the progress dialog
        // dismissed here; on any match it was already dismissed while building the dialog.
        if (notFoundCount==3) {
            Toasty.error(context, "Tube not found!", Toast.LENGTH_SHORT, true).show();
            mProgressDialog.dismiss();
        }
    }
}
