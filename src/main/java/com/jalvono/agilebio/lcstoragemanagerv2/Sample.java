/*
 * A fragment that collects one sample barcode and starts a lookup for it. The barcode field can be
 * filled by typing, by an "outCode" extra on the host activity's intent, or by the result of the
 * actScanner activity. The Get Details button, which Enter or Done on the field also presses,
 * stores the trimmed code with type "uniqueCode" in the "barcodescan" preferences and passes the
 * URL-encoded text to utility().getInfo with a tube_sorter path. The camera button shows only when
 * the "isVisible" flag written by enable_camera is true. A left swipe anywhere on the view opens
 * BarcodeScan.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pwittchen.swipe.library.rx2.Swipe;
import com.github.pwittchen.swipe.library.rx2.SwipeListener;

import es.dmoral.toasty.Toasty;

public class Sample extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the actScanner launch. onActivityResult handles only results that carry
     * this value, so both uses must stay equal.
     */
    private static final int REQUEST_SCANNER = 1;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Sample() {
        // Required empty public constructor
    }

    private Button scanCamera, getDetails;
    /**
     * Preference key for the stored code. remove_samples and remove_volume read the same literal
     * "myBarcode", so the value must not change on one side only.
     */
    public static final String scannedBarcode = "myBarcode";
    /**
     * Preference key for the code type. The "uniqueCode" value written here makes remove_samples
     * and remove_volume send the code as unique_code.
     */
    public static final String barcodeType = "myBarcodeType";
    View v;
    Swipe swipe;
    String code;
    EditText barcodeScan;

    /**
     * Request code sent with every camera permission request from the scan button.
     */
    static final Integer CAMERA = 0x5;

    /**
     * Same key that enable_camera writes in the "barcodescan" preferences; a missing value reads
     * as false.
     */
    public static final String cameraVisibility = "isVisible";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_sample, container, false);

        new utility().setupUI(v, getActivity());

        SharedPreferences camera = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE);

        // Defaults to false, so the camera button stays hidden until enable_camera has stored
        // true.
        Boolean isVisible = camera.getBoolean(cameraVisibility, false);
        barcodeScan = (EditText) v.findViewById(R.id.scannedBarcode);
        barcodeScan.requestFocus();

        //Scanner

        try {
            // When the host intent has no extras or no "outCode" entry, this chain throws and the
            // empty catch below leaves the field blank. An empty string also leaves the field
            // unchanged.
            String returnCode = getActivity().getIntent().getExtras().getString("outCode");
            if (!returnCode.isEmpty()) {
                barcodeScan.setText(returnCode);

                //do not show keyboard
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }


        getDetails = (Button) v.findViewById(R.id.getDetails);
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs on the untrimmed text, so a field of only spaces passes and
                // stores an empty code. An empty field does nothing.
                if (!barcodeScan.getText().toString().isEmpty()) {
                    // remove_samples and remove_volume read the code and its type from these
                    // preferences rather than from an extra, so both are committed here.
                    SharedPreferences.Editor barcodePref = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit();
                    barcodePref.putString(scannedBarcode, barcodeScan.getText().toString().trim());
                    barcodePref.putString(barcodeType, "uniqueCode");

                    barcodePref.commit();
                    //make a server call with "code"
                    try {
                        // The request gets the raw field text, not the trimmed stored copy. For "
                        // AB 1" the preference holds "AB 1" while "%20AB%201" is appended to the
                        // path.
                        new utility().getInfo(getActivity(), Uri.encode(barcodeScan.getText().toString()), "/webservice/index.php?v=2&action=tube_sorter&unique_code=");
                    } catch (Exception e) {
                        // Only an exception thrown during the call lands here, and the field is
                        // still cleared afterwards.
                        Toasty.error(getContext(), "Error : \n" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                    // Clearing the field and removing "outCode" from the activity's intent stops a
                    // later onCreateView from refilling the field with the same code.
                    barcodeScan.setText("");
                    //clean barcode
                    getActivity().getIntent().removeExtra("outCode");
                    barcodePref.commit();
                }

            }
        });

        try {
            getActivity().getIntent().getExtras().getString("outCode").isEmpty();
        } catch (Exception e) {

        }

        //main camera scan
        scanCamera = (Button) v.findViewById(R.id.scanCamera);
        // getBoolean never returns null, so exactly one branch runs. The hint tells the user to
        // scan another way when the camera button is hidden.
        if (isVisible.equals(true)) {
            scanCamera.setVisibility(View.VISIBLE);
        } else if (isVisible.equals(false)) {
            scanCamera.setVisibility(View.GONE);
            barcodeScan.setHint("Push side button");
        }

        scanCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, both branches issue the same request with code CAMERA
                // and the scanner does not open on this tap. A later tap after granting opens it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA);
                    }
                } else {
                    // Started for result under REQUEST_SCANNER, so the scanned text comes back
                    // through onActivityResult. The "fragment" extra names this screen.
                    Intent camera = new Intent(getActivity(), actScanner.class);
                    camera.putExtra("fragment", "sample");
                    startActivityForResult(camera, REQUEST_SCANNER);
                }
            }
        });

        barcodeScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // A hardware Enter key event or the keyboard's Done action both press Get Details.
                // Returning false leaves the event unconsumed so default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    getDetails.performClick();
                }
                return false;
            }
        });


        //swipe actions
        swipe = new Swipe();
        // Only a completed left swipe acts. The other completed swipes return false, and the
        // in-progress callbacks do nothing.
        swipe.setListener(new SwipeListener() {
            // Motion is initiated:
            @Override
            public void onSwipingLeft(MotionEvent event) {

            }

            @Override
            public boolean onSwipedLeft(MotionEvent event) {
                // Started with startActivity, not for result, so nothing from this path returns
                // through onActivityResult.
                Intent camera = new Intent(getActivity(), BarcodeScan.class);
                camera.putExtra("fragment", "sample");
                startActivity(camera);
                return true;
            }

            @Override
            public void onSwipingRight(MotionEvent event) {

            }

            @Override
            public boolean onSwipedRight(MotionEvent event) {
                return false;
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
        // Returning true consumes every touch, ACTION_DOWN included, so the view keeps receiving
        // the rest of the gesture that Swipe needs to detect a swipe.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipe.dispatchTouchEvent(event);
                return true;

            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCANNER) {
            // Any result other than RESULT_OK, including a cancel, leaves the field unchanged.
            if (resultCode != Activity.RESULT_OK) {
                return;
            } else { //is a safe result
                //get the result in a string
                String result = data.getStringExtra("result");
                // A blank or whitespace-only result keeps the current text; a non-blank one is set
                // untrimmed.
                if (!result.trim().equals("")) {
                    barcodeScan.setText(result);
                }
            }
        }
    }


    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Does nothing when no listener is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops this fragment from holding the host after it
        // leaves.
        mListener = null;
    }

    /**
     * Callback that a host activity can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
