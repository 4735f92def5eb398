/*
 * Drives the barcode-entry screen. A code can be typed, taken from the host activity's "outCode"
 * extra, or returned by the camera scanner activity. The Get details button saves the code with
 * type "main" to the "barcodescan" preferences before passing it to utility.getInfo2. The same
 * preferences file holds the "isVisible" flag, which decides whether the camera button is shown. A
 * left swipe on the root view opens BarcodeScan with fragment "main" and finishes the host
 * activity.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.Manifest.permission;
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

public class Main extends Fragment {

    Button btnClose;
    private static final int REQUEST_SCANNER = 1;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * The values of barcodeType and scannedBarcode are the same keys RemoVolumeAsyn reads from
     * "barcodescan". They must stay identical for a later volume request to see the barcode saved
     * here.
     */
    public static final String barcodeType="myBarcodeType";
    public static final String scannedBarcode="myBarcode";
    EditText barcodeScan;
    private Button getDetails;
    String code;
    public static final String cameraVisibility="isVisible";
    private Button scanCamera;
    /**
     * Request code passed with the camera permission request.
     */
    static final Integer CAMERA = 0x5;
    View v;
    Swipe swipe;

    public Main() {
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in v so the swipe touch listener below can be attached to it.
        v=inflater.inflate(R.layout.fragment_main, container, false);


        new utility().setupUI(v, getActivity());

        SharedPreferences sharedBarcode = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        // Defaults to false when the flag was never saved, which hides the camera button.
        Boolean isVisible = sharedBarcode.getBoolean(cameraVisibility, false);

        barcodeScan = (EditText) v.findViewById(R.id.scannedBarcode);
        // Focus goes to the entry field so typed input lands there without a tap.
        barcodeScan.requestFocus();

        try {
            // If the activity was started without extras or without "outCode", this chain throws
            // and the empty catch leaves the field blank. A present but empty code is also
            // ignored.
            String outCode = getActivity().getIntent().getExtras().getString("outCode");
            if (!outCode.isEmpty()) {
                barcodeScan.setText(outCode);
                // The keyboard is hidden only when some view currently holds focus, since that
                // view's window token is needed for the call.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }
        getDetails = (Button) v.findViewById(R.id.getDetails);
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing: nothing is saved and no lookup runs.
                if (!barcodeScan.getText().toString().isEmpty()) {
                    SharedPreferences shared = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    // The stored value is trimmed, while the lookup below receives the raw text
                    // through Uri.encode, where a space becomes %20.
                    editor.putString(scannedBarcode, barcodeScan.getText().toString().trim());

                    editor.putString(barcodeType, "main");
                    // commit writes synchronously, so the barcode and type are saved before
                    // getInfo2 runs.
                    editor.commit();
                    //Get info for barcode
                    try {
                        utility act = new utility();
                        act.getInfo2(getActivity(), Uri.encode(barcodeScan.getText().toString()));
                    } catch (Exception e) {

                        // Any exception from the lookup is shown as an error toast carrying its
                        // message, and the field is still cleared afterwards.
                        Toasty.error(getContext(), "Error : \n" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                    // Clearing the field after each lookup readies it for the next code.
                    barcodeScan.setText("");
                    editor.commit();
                }
            }
        });
        scanCamera = (Button) v.findViewById(R.id.scanCamera);
        // getBoolean returns a primitive, so isVisible is never null and one of these two branches
        // always runs.
        if(isVisible.equals(true)){
            scanCamera.setVisibility(View.VISIBLE);
        }else if(isVisible.equals(false)){
            scanCamera.setVisibility(View.GONE);
            barcodeScan.setHint("Push side button");
        }
        scanCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner starts only when camera permission is already granted. Otherwise
                // both branches just request it with code CAMERA, and this click does not open the
                // scanner.
                if (ContextCompat.checkSelfPermission(getActivity(), permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{permission.CAMERA},
                                CAMERA);

                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{permission.CAMERA},
                                CAMERA);

                    }
                } else {
                    Intent intent = new Intent(getActivity(), actScanner.class);
                    // The scanner's answer comes back through onActivityResult under
                    // REQUEST_SCANNER.
                    startActivityForResult(intent, REQUEST_SCANNER);
                }
            }
        });
        barcodeScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (event is Enter) or the IME Done
                // action. Returning false lets the editor still run its default action.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Both the Enter key and Done reuse the button's click handler, so the
                    // save-and-lookup steps live in one place.
                    getDetails.performClick();
                }
                return false;
            }
        });
        swipe = new Swipe();
        swipe.setListener(new SwipeListener() {
            @Override
            public void onSwipingLeft(final MotionEvent event) {

            }

            @Override
            public boolean onSwipedLeft(final MotionEvent event) {
                // A completed left swipe replaces this whole activity with BarcodeScan, passing
                // "fragment" = "main". Returning true marks the swipe as handled; the other
                // directions return false and do nothing.
                Intent intent = new Intent(getActivity(), BarcodeScan.class);
                intent.putExtra("fragment", "main");
                startActivity(intent);
                getActivity().finish();
                return true;
            }

            @Override
            public void onSwipingRight(final MotionEvent event) {

            }

            @Override
            public boolean onSwipedRight(final MotionEvent event) {

                return false;
            }

            @Override
            public void onSwipingUp(final MotionEvent event) {

            }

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
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the root view is fed to Swipe. Returning true reports the event
                // as handled by this listener.
                swipe.dispatchTouchEvent(event);
                return true;
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_SCANNER results are handled; any other request code passes through the
        // switch untouched.
        switch (requestCode) {
            case REQUEST_SCANNER:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // A blank scanner result keeps the current text, while any other result
                    // replaces it. The user still presses Get details to look it up.
                    if (!result.trim().equals("")) {
                        barcodeScan.setText(result);
                    }
                }
                break;
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it so no call reaches a detached
        // host.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
