/*
 * Looks up a stored tube on a web service and shows its details in a dialog. getInfo and getInfo2
 * read the base URL and key from the "apisettings" preferences and send requests through HttpCall
 * and HttpRequest with method type 1, an auth header and a JSON Accept header. Each reply goes to
 * postProcessInfo on a new utility instance, which parses it, fills the sample_details dialog and
 * wires the panels for removing the tube or subtracting volume. getInfo2 runs three lookups for
 * one code, one per identifier kind. setupUI and hideSoftKeyboard attach listeners to a view tree
 * so touches outside text boxes close the keyboard.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class utility {
    Activity context;
    public String jsonStr;
    /**
     * Kept on the instance so the button checks later in the same postProcessInfo call can read
     * its length; those checks run only after a name or label was parsed, and that can only happen
     * after this field was assigned.
     */
    JSONArray jsonArray;
    Button btnClose;
    Button remove_sample;
    Button remove_volume;
    /**
     * Set by postProcessInfo; the close button and the right-swipe listener dismiss the dialog
     * held here.
     */
    Dialog myDialog;
    int count;
    ProgressDialog mProgressDialog;
    private ProgressDialog pDialog;
    String box_details = "";
    public String code ="";
    String volume = "";
    String myURL;
    String myBarcode;
    /**
     * getInfo2 fills slots 0 to 2; slot 3 is never assigned and stays null.
     */
    String myurl[] = new String[4];
    /**
     * Same index order as myurl: barcode, unique code, aliquot barcode.
     */
    String url_code[] = new String[3];

    /**
     * The URL is plain concatenation of base URL, uri and encodedString, so uri must carry the
     * path and query up to the value, and encodedString is appended as is. If the preferences are
     * missing, both the base URL and the auth header value are empty strings.
     */
    public void getInfo(final Activity context, final String encodedString, final String uri) {
        final SharedPreferences prefs2 = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String myURL = prefs2.getString("myURL", "");
        String myKey = prefs2.getString("myKey", "");

        String url = myURL + uri + encodedString;
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(url);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("X-LC-APP-Auth", myKey);
        params.put("Accept", "application/json");
        final ProgressDialog pDialog = new ProgressDialog(context);
        httpCall.setParams(params);
        new HttpRequest() {
            @Override
            protected void onPreExecute() {
                pDialog.setMessage("Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }
            @Override
            public void onResponse(String readableResponse) throws ExecutionException, InterruptedException {
                super.onResponse(readableResponse);
                // The reply is handled by a fresh instance, so its dialog and parsed array sit in
                // that instance's fields, not in this one's.
                utility callPost = new utility();
                callPost.postProcessInfo(context, readableResponse);
                pDialog.dismiss();
            }
        }.execute(httpCall);
    }

    /**
     * Expects a JSON array of match objects. Every element gives one box_details entry for the
     * positions grid, and the last element gives all other shown fields. For example, three
     * matches give three grid entries, take their labels and volume from index 2, and hide both
     * removal buttons because the length is above 1.
     */
    public void postProcessInfo(final Activity context, String jsonStr) {
        String unique_code = "";
        int api_storage_type = 0;
        String name = "";
        String facility = "";
        String location = "";
        String boxname = "";
        String module_name = "";
        String label = "";
        String box_id = "";
        String myValue = "";
        String[] positions = new String[0];

        // Maps the numeric api_storage_type to its displayed label; only 0 and 1 have an entry.
        Map<Integer, String> storage_types = new HashMap<Integer, String>();
        storage_types.put(0, "Main");
        storage_types.put(1, "Secondary");

            // Fields are read in order; the first missing one stops parsing and the rest stay empty.
            try {
                jsonArray = new JSONArray(jsonStr);
                // An empty array makes this index -1, which throws JSONException. All fields then
                // stay empty and the "Tube not found" toast is shown. positions stays at
                // length 0.
                JSONObject jsonObj = jsonArray.getJSONObject(jsonArray.length() - 1);
                // Sized before filling, so if a box_details read throws below, the remaining slots
                // stay null.
                positions = new String[jsonArray.length()];

                // With a single element, jsonObj is index 0, so the else branch reads the same
                // object the loop would.
                if(jsonArray.length() > 1) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject my = jsonArray.getJSONObject(i);
                        positions[i] = my.getString("box_details");
                        Log.e("Innfoo", String.valueOf(positions[i]));
                    }
                } else {
                    positions[0] = jsonObj.getString("box_details");
                }

                // Used only for the log line, which prints the element count.
                Long l = jsonArray.length() - 1L;
                Log.e("Long l", String.valueOf(l.intValue() + 1));
                // Read before label, so a missing api_storage_type throws before label or name is
                // set, and the reply ends as "Tube not found".
                String api_storage = jsonObj.getString("api_storage_type");

                // Falls back to name when label is missing; if name is missing as well, the
                // getString in the catch throws JSONException to the outer handler.
                try {
                    label = jsonObj.getString("label");
                }catch(Exception exception){
                    label = jsonObj.getString("name");
                }
                unique_code = jsonObj.getString("unique_code");
                api_storage_type = Integer.parseInt(jsonObj.getString("api_storage_type"));
                module_name = jsonObj.getString("module_name");
                myValue = jsonObj.getString("volume");
                // Shown as count, a slash, then the module short name; count 3 with short name
                // "F1" gives "3/F1".
                facility = jsonObj.getString("count") + "/" + jsonObj.getString("module_short_name");
                box_id = jsonObj.getString("box_id");
                boxname = jsonObj.getString("box_name");
                // Facility and location are joined with " > ", for example "Lab A > Freezer 2".
                location = jsonObj.getString("facility") + " > " + jsonObj.getString("location");
                name = jsonObj.getString("name");
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

        // Label is read before the other fields, so the dialog opens whenever label (or its name
        // fallback) was read, even if a later field was missing and left its text empty.
        if (name.equals("") && label.equals("")) {
            Toasty.error(context, "Tube not found!", Toast.LENGTH_SHORT, true).show();
        } else {
             myDialog = new Dialog(context);
            myDialog.setContentView(R.layout.sample_details);

            TextView details_facility = myDialog.findViewById(R.id.barcode);
            TextView details_label = myDialog.findViewById(R.id.label);
            TextView details_unique_code = myDialog.findViewById(R.id.unique_code);
            TextView details_name = myDialog.findViewById(R.id.module);
            TextView details_type = myDialog.findViewById(R.id.storage);
            TextView details_location = myDialog.findViewById(R.id.equipment);
            TextView details_box_id = myDialog.findViewById(R.id.box_id);
            TextView details_boxname = myDialog.findViewById(R.id.box_name);
            TextView details_volume = myDialog.findViewById(R.id.volume);

            GridView gridView = (GridView) myDialog.findViewById(R.id.gridPositions);
            final LinearLayout volume_layout = (LinearLayout)myDialog.findViewById(R.id.volume_layout);
            final LinearLayout delete_layout =  (LinearLayout)myDialog.findViewById(R.id.delete_layout);
            final LinearLayout volume_layouts = (LinearLayout)myDialog.findViewById(R.id.volume_layouts);

            // Both action panels start hidden; only the remove_sample and remove_volume toggles or
            // the volume row reveal them.
            delete_layout.setVisibility(View.GONE);
            volume_layout.setVisibility(View.GONE);

            final PositionsAdapter positionsAdapter = new PositionsAdapter(context, positions);
            gridView.setAdapter(positionsAdapter);


            details_facility.setText(facility);
            details_label.setText(label);
            details_name.setText(module_name);
            details_type.setText(storage_types.get(api_storage_type));
            details_box_id.setText(box_id);
            details_boxname.setText(boxname);
            details_volume.setText(myValue);
            details_location.setText(location);
            details_unique_code.setText(unique_code);

            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Grid height in pixels by number of positions: 0 gives 0, 1 to 5 give 80, 6 to 10
            // give 160, more give 400. For example, 7 positions get 160.
            if(positionsAdapter.getCount() == 0) {
                params.height = 0;
            } else if(positionsAdapter.getCount() <= 5){
                params.height = 80;
            } else if(positionsAdapter.getCount() <= 10){
                params.height = 160;

            } else {
                params.height = 400;
            }
            gridView.setLayoutParams(params);



            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // Tapping a cell shows that position's box_details text in a toast.
                    String position = positionsAdapter.getItem(i);
                    Toast.makeText(context, position, Toast.LENGTH_SHORT).show();
                }
            });

            final EditText  enter_vol = (EditText)myDialog.findViewById(R.id.enterVolume1);
            final Button edit_vol = (Button)myDialog.findViewById(R.id.editVolume1);
            final Button yes_remove = (Button)myDialog.findViewById(R.id.yes);
            final Button no_remove = (Button)myDialog.findViewById(R.id.no);

            edit_vol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only an empty field or the exact text "0" is rejected here; any other text
                    // goes on to the request and to parseFloat.
                    if(enter_vol.getText().toString().isEmpty() || enter_vol.getText().toString().equals("0")){
                        Toast.makeText(context, "Enter a positive quantity for volume!", Toast.LENGTH_LONG).show();
                    } else {

                        // The request is started with the entered text, and the shown volume is
                        // then reduced locally without waiting for it. For example, 10 minus 3
                        // shows "7.0", and 2 minus 5 is clamped to "0".
                        RemoVolumeAsyn remoVolumeAsyn = new RemoVolumeAsyn(context, enter_vol.getText().toString());
                        remoVolumeAsyn.execute();
                        Float f = Float.parseFloat(details_volume.getText().toString()) - Float.parseFloat(enter_vol.getText().toString());
                        if(f >= 0) {
                            details_volume.setText(String.valueOf(f));
                        } else {
                            details_volume.setText(String.valueOf(0));
                        }

                        enter_vol.setText("");

                        // Hides the keyboard only when a view in the dialog has focus, since
                        // hiding needs that view's window token.
                        View view1 = myDialog.getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                    }
                    // Runs after both branches, so a rejected entry closes the volume and delete
                    // panels too.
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
                public void onClick(View view) {
                    // Confirming removal opens the remove_samples activity and finishes the
                    // current one, which also takes this dialog's owner off the back stack.
                    Intent intent = new Intent(context, remove_samples.class);
                    context.startActivity(intent);
                    context.finish();
                }
            });

            no_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Slides the delete panel 1000 pixels up over 500 ms; fillAfter keeps it at
                    // the end position before it is set to GONE.
                    TranslateAnimation s = new TranslateAnimation(0, 0, 0, -1000);
                    s.setDuration(500);
                    s.setFillAfter(true);
                    delete_layout.startAnimation(s);
                    no_remove.setVisibility(View.GONE);
                    yes_remove.setVisibility(View.GONE);
                    delete_layout.setVisibility(View.GONE);
                }
            });
            myDialog.setCanceledOnTouchOutside(true);
            Window window = myDialog.getWindow();
            // Sizes the dialog to the display size, 10 pixels narrower and 6 pixels shorter.
            window.setLayout(width-10, height-6);
            final Swipe swipe = new Swipe();
            // Only a right swipe dismisses the dialog; left swipes are consumed with no effect and
            // up or down swipes are reported as not handled.
            swipe.setListener(new SwipeListener() {
                @Override
                public void onSwipingLeft(MotionEvent event) {
                }

                @Override
                public boolean onSwipedLeft(MotionEvent event) {
                    return true;
                }

                @Override
                public void onSwipingRight(MotionEvent event) {
                }

                @Override
                public boolean onSwipedRight(MotionEvent event) {
                    myDialog.dismiss();
                    return true;
                }

                @Override
                public void onSwipingUp(MotionEvent event) {
                }

                @Override
                public boolean onSwipedUp(MotionEvent event) {
                    return false;
                }

                @Override
                public void onSwipingDown(MotionEvent event) {
                }

                @Override
                public boolean onSwipedDown(MotionEvent event) {
                    return false;
                }
            });

            LinearLayout touchbar = (LinearLayout) myDialog.findViewById(R.id.close);
            // Every touch on the top bar goes to the Swipe detector, and returning true consumes
            // it so the bar handles no other touch processing.
            touchbar.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            swipe.dispatchTouchEvent(motionEvent);
                            return true;
                        }
                    });
            myDialog.show();

            remove_sample = (Button) myDialog.findViewById(R.id.removeTube);

            // The tube can be removed only for a single match that has a volume and at least one
            // position. For example, one match with volume "5" and one box_details entry keeps the
            // button.
            if(jsonArray.length() > 1 || myValue.isEmpty() || positionsAdapter.isEmpty()) {
                remove_sample.setVisibility(View.GONE);
            }
            remove_sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggle: a hidden delete panel slides in from 1000 pixels above and the
                    // volume controls are closed; a shown one closes every panel at once.
                    if(delete_layout.getVisibility() == View.GONE || delete_layout.getVisibility() == View.INVISIBLE) {
                        edit_vol.setVisibility(View.GONE);
                        enter_vol.setVisibility(View.GONE);
                        volume_layout.setVisibility(View.GONE);
                        no_remove.setVisibility(View.VISIBLE);
                        yes_remove.setVisibility(View.VISIBLE);
                        TranslateAnimation t = new TranslateAnimation(0, 0, -1000, 0);
                        t.setDuration(500);
                        t.setFillAfter(true);
                        delete_layout.startAnimation(t);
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

            // INVISIBLE keeps the button's space in the layout; the check below can still change
            // it to GONE.
            if(myValue.equals("0"))
                remove_volume.setVisibility(View.INVISIBLE);

            if(jsonArray.length() > 1 || myValue.isEmpty() || positionsAdapter.isEmpty()) {
                remove_volume.setVisibility(View.GONE);
            }
            remove_volume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle shape as the delete button, but for the volume input and its
                    // confirm button.
                    if(volume_layout.getVisibility() == View.GONE || volume_layout.getVisibility() == View.INVISIBLE) {
                        no_remove.setVisibility(View.GONE);
                        yes_remove.setVisibility(View.GONE);
                        delete_layout.setVisibility(View.GONE);
                        edit_vol.setVisibility(View.VISIBLE);
                        enter_vol.setVisibility(View.VISIBLE);
                        TranslateAnimation t = new TranslateAnimation(0, 0, -1000, 0);
                        t.setDuration(500);
                        t.setFillAfter(true);
                        volume_layout.startAnimation(t);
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

            // The volume row gets the same toggle as remove_volume, but only when that button is
            // left shown by this condition.
            if(!(jsonArray.length() > 1 || myValue.isEmpty() || positionsAdapter.isEmpty())) {
                volume_layouts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(volume_layout.getVisibility() == View.GONE || volume_layout.getVisibility() == View.INVISIBLE) {
                            no_remove.setVisibility(View.GONE);
                            yes_remove.setVisibility(View.GONE);
                            delete_layout.setVisibility(View.GONE);
                            edit_vol.setVisibility(View.VISIBLE);
                            enter_vol.setVisibility(View.VISIBLE);
                            TranslateAnimation t = new TranslateAnimation(0, 0, -1000, 0);
                            t.setDuration(500);
                            t.setFillAfter(true);
                            volume_layout.startAnimation(t);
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

            touchbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete_layout.setVisibility(View.GONE);
                    volume_layout.setVisibility(View.GONE);
                    edit_vol.setVisibility(View.GONE);
                    enter_vol.setVisibility(View.GONE);
                    no_remove.setVisibility(View.GONE);
                    yes_remove.setVisibility(View.GONE);
                }
            });

            btnClose = (Button)myDialog.findViewById(R.id.close_details);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; no request is sent.
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends three independent lookups for the same code: by barcode, unique code and aliquot
     * barcode. Each non-blank reply is handled by postProcessInfo on its own new instance, so one
     * scan can open more than one details dialog. A non-blank reply with no name or label shows a
     * not-found toast, so up to three toasts can appear.
     */
    public void getInfo2(final Activity context, final String encodedString) {
        final SharedPreferences prefs2 = context.getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        String myURL = prefs2.getString("myURL", "");
        String myKey = prefs2.getString("myKey", "");

        final String results[] = new String[3];
        myurl[0] = myURL + "/webservice/index.php?v=2&action=tube_sorter&barcode=" + encodedString;
        myurl[1] = myURL + "/webservice/index.php?v=2&action=tube_sorter&unique_code=" + encodedString;
        myurl[2] = myURL + "/webservice/index.php?v=2&action=tube_sorter&aliquot_barcode=" + encodedString;

        url_code[0]= "generalBarcode";
        url_code[1]= "uniqueCode";
        url_code[2]= "aliquotBarcode";

        for (int i = 0; i <= 2; i++) {
            String url = myurl[i];
            HttpCall httpCall = new HttpCall();
            httpCall.setMethodtype(1);
            httpCall.setUrl(url);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("X-LC-APP-Auth", myKey);
            params.put("Accept", "application/json");
            final ProgressDialog pDialog = new ProgressDialog(context);
            // A final copy of the loop index, so each anonymous request keeps its own slot in
            // results.
            final int requestIndex = i;
            httpCall.setParams(params);
            new HttpRequest() {
                int index = requestIndex;

                @Override
                protected void onPreExecute() {
                    pDialog.setMessage("Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(true);
                }

                @Override
                public void onResponse(String readableResponse) throws ExecutionException, InterruptedException {
                    super.onResponse(readableResponse);
                    // Replies that are empty or only whitespace are not processed, so they show
                    // neither a dialog nor a toast.
                    if(!readableResponse.toLowerCase().trim().equals("".toLowerCase())) {
                        utility callPost = new utility();
                        callPost.postProcessInfo(context, readableResponse);
                    }
                    // Each reply is stored under its lookup index, and only the reply to the
                    // aliquot barcode lookup dismisses the dialog.
                    results[index] = readableResponse;
                    if (index == 2)
                        pDialog.dismiss();
                }
            }.execute(httpCall);
        }
    }

    /**
     * Walks the whole view tree depth first from the given view. Setting a touch listener replaces
     * any touch listener already on that view.
     */
    public void setupUI(View view, final Activity activity) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false lets the view still handle the touch after the keyboard is
                    // hidden.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView, activity);
            }
        }
    }

    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is caught,
     * so the call does nothing.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){ }
    }
}
