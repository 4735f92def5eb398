/*
 * Lets the user type or camera-scan a barcode, pick a storage position on two wheels (a letter row
 * and a number column), and save the barcode with that position through DBHandler. The chosen
 * positions, the current barcode and the auto-mode settings live in Session, which the Settings
 * fragment writes and this fragment reads. In auto mode each save moves the wheels to the next
 * slot, using Session's orientation, step and dimensions. A camera button, shown only when a
 * stored preference allows it, starts the actScanner activity, and its result fills the barcode
 * field. A left swipe on the root view opens BarcodeScan and finishes the current activity.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvono.agilebio.lcstoragemanagerv2.BarcodeScan;
import com.jalvono.agilebio.lcstoragemanagerv2.R;
import com.jalvono.agilebio.lcstoragemanagerv2.Session;
import com.jalvono.agilebio.lcstoragemanagerv2.actScanner;
import com.jalvono.agilebio.lcstoragemanagerv2.utility;
import com.aigestudio.wheelpicker.WheelPicker;
import com.github.pwittchen.swipe.library.rx2.Swipe;
import com.github.pwittchen.swipe.library.rx2.SwipeListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ScanList extends Fragment{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the actScanner activity; onActivityResult accepts a result only when its
     * code matches this value.
     */
    private static final int REQUEST_SCANNER = 1;
    /**
     * Keys for preferences and extras; only cameraVisibility is read here, from the "barcodescan"
     * preferences file.
     */
    public static final String barcodeType = "myBarcodeType";
    public static final String scannedBarcode = "myBarcode";
    public static final String cameraVisibility = "isVisible";
    private Button scanCamera, send;
    EditText barcodeScan;
    DBHandler db;
    String code;

    Session session;


    /**
     * Request code passed to ActivityCompat.requestPermissions for the camera, so the outcome is
     * reported to the host activity's permission callback.
     */
    static final Integer CAMERA = 0x5;
    View v;
    Swipe swipe;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    // Required empty public constructor
    public ScanList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DBHandler and Session are both built from the host activity, so onCreateView and its
        // listeners can use them.
        db = new DBHandler(getActivity());
        session = new Session(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_list_scan, container, false);
        utility u = new utility();
        u.setupUI(v, getActivity());

        final Button refresh = (Button) v.findViewById(R.id.refresh);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The field is cleared before the button is hidden because setText fires the
                // TextWatcher, which shows the button again; hiding it last keeps it gone.
                barcodeScan.setText("");
                session.setBarcode("");
                refresh.setVisibility(View.GONE);
            }
        });
        final WheelPicker leftWheelPicker = (WheelPicker) v.findViewById(R.id.main_wheel_left);
        final WheelPicker rightWheelPicker = (WheelPicker) v.findViewById(R.id.main_wheel_right);

        refresh.setVisibility(View.GONE);

        // The camera button is shown only when the preference is true; a missing preference reads
        // as false.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE);
        Boolean isVisible = sharedPreferences.getBoolean(cameraVisibility, false);
        barcodeScan = (EditText) v.findViewById(R.id.scannedBarcode);
        barcodeScan.requestFocus();

        try {
            // getExtras() returns null when the intent has no extras, and the empty catch below
            // swallows the resulting exception, leaving the refresh button hidden. Otherwise
            // "outCode" is shown only while Session still holds a non-empty barcode, and the
            // keyboard is hidden.
            String str = getActivity().getIntent().getExtras().getString("outCode");
            if (!session.getBarcode().isEmpty()){
                barcodeScan.setText(str);
                refresh.setVisibility(View.VISIBLE);
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
            else
            {
                refresh.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
        }

        // Any change to the field, including a programmatic setText, shows the refresh button and
        // installs a click handler that clears the field and the Session barcode.
        barcodeScan.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refresh.setVisibility(View.VISIBLE);
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        barcodeScan.setText("");
                        session.setBarcode("");
                        refresh.setVisibility(View.GONE);
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });



        // Index 0 is the "-" placeholder, so "A" is at index 1 and "P" (the last letter before
        // 'Q') at index 16. Session's posJ stores this index directly.
        final List mOptionsItems = new ArrayList<>();
        mOptionsItems.add("  -  ");
        for(char c = 'A'; c < 'Q'; c++)
            mOptionsItems.add(String.valueOf("  "+c+"  "));
        leftWheelPicker.setData(mOptionsItems);
        leftWheelPicker.setSameWidth(false);
        leftWheelPicker.setItemSpace(30);
        leftWheelPicker.setVisibleItemCount(4);
        leftWheelPicker.setCyclic(false);
        // The wheel starts at the position saved in Session, so the selection survives leaving and
        // rebuilding this view.
        leftWheelPicker.setSelectedItemPosition(session.getPosJ());
        leftWheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int px) {
            }
            @Override
            public void onWheelSelected(int position) {
                // The padded text (for example "  C  " at index 3) goes into Session together with
                // its index.
                String j = (String) mOptionsItems.get(position);
                session.setJ(j);
                session.setPosJ(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // Each scroll-state change gives a 1 ms pulse; from API 26 it uses VibrationEffect
                // with amplitude 1, and older releases use the deprecated duration-only call.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(1, 1));
                } else {
                    v.vibrate(1);
                }
            }
        });
        // Index 0 is "-", and indexes 1 to 24 hold the numbers 1 to 24, so the index equals the
        // number. posI stores this index.
        final List mOptionsItems2 = new ArrayList<>();
        mOptionsItems2.add("  -  ");
        for(int k = 1; k < 25; k++){
            mOptionsItems2.add(String.valueOf("  "+k+"  "));
        }
        rightWheelPicker.setData(mOptionsItems2);
        rightWheelPicker.setCyclic(false);
        rightWheelPicker.setSameWidth(false);
        rightWheelPicker.setItemSpace(30);
        rightWheelPicker.setVisibleItemCount(4);
        rightWheelPicker.setSelectedItemPosition(session.getPosI());
        rightWheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int px) {
            }

            @Override
            public void onWheelSelected(int position) {
                String i = (String) mOptionsItems2.get(position);
                session.setI(i);
                session.setPosI(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(1, 1));
                } else {
                    v.vibrate(1);
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Hide:
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        send = (Button) v.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved row takes the barcode text and the wheel labels at the indexes stored
                // in Session, not the wheels' live state.
                db.addRow(new BarcodeObject(barcodeScan.getText().toString(), (String) mOptionsItems.get(session.getPosJ()), (String) mOptionsItems2.get(session.getPosI())));
                // Clearing the text before hiding refresh matters for the same reason as in the
                // refresh handler: the TextWatcher shows the button on every change.
                barcodeScan.setText("");
                session.setBarcode("");
                refresh.setVisibility(View.GONE);
                // Auto-advance runs only when auto mode is on and db.next() returns true.
                if (session.isModeAuto()){
                    // auto change position
                    if (db.next()){
                        // Vertical order steps down the number column by the step value. Example
                        // with step 2 and Dim2 5: from posI 3, 3+2-1=4 <= 5, so posI becomes 5.
                        // From 5, 5+2-1=6 > 5, so the row letter advances and posI restarts at 1.
                        if (session.getOrientation() == Session.VERTICAL){
                            int j = session.getPosI();
                            if (session.getPosI() + session.getInit() - 1 <= session.getDim2()){
                                session.setPosI(session.getPosI() + session.getInit());
                                String i = (String) mOptionsItems2.get(j);
                                session.setI(i);
                            }
                            else {
                                // Once posJ exceeds Dim1, both positions wrap back to index 1,
                                // which is "A" and "1".
                                if (session.getPosJ() <= session.getDim1()){
                                    session.setPosJ(session.getPosJ() + 1);
                                    session.setPosI(1);
                                }
                                else {
                                    session.setPosJ(1);
                                    session.setPosI(1);
                                }
                            }
                            //CHANGE VALUES OF WHEEL
                            rightWheelPicker.setSelectedItemPosition(session.getPosI());
                            leftWheelPicker.setSelectedItemPosition(session.getPosJ());
                        }
                        else {
                            // Horizontal order mirrors the vertical case with the roles swapped:
                            // posJ steps by the step value within Dim1, and on overflow posI
                            // advances and posJ restarts at 1.
                            int j = session.getPosJ();
                            if (session.getPosJ() + session.getInit() - 1 <= session.getDim1()){
                                session.setPosJ(session.getPosJ() + session.getInit());
                                String J = (String) mOptionsItems.get(j);
                                session.setJ(J);
                            }
                            else
                            {
                                if (session.getPosI() <= session.getDim2()){
                                    session.setPosI(session.getPosI() + 1);
                                    session.setPosJ(1);
                                }
                                else {
                                    session.setPosJ(1);
                                    session.setPosI(1);
                                }
                            }
                            //CHANGE VALUES OF WHEEL
                            rightWheelPicker.setSelectedItemPosition(session.getPosI());
                            leftWheelPicker.setSelectedItemPosition(session.getPosJ());
                        }
                    }
                }
            }
        });

        scanCamera = (Button) v.findViewById(R.id.scanCamera);
        if (isVisible.equals(true))
            scanCamera.setVisibility(View.VISIBLE);
        else if (isVisible.equals(false)){
            scanCamera.setVisibility(View.GONE);
            // With the camera hidden, a hint shows instead.
            barcodeScan.setHint("Push side button");
        }
        scanCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, both branches make the same request, and the scanner is
                // not started on this click. Once the permission is granted, a later tap launches
                // it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA);
                    }
                }
                else {
                    Intent intent = new Intent(getActivity(), actScanner.class);
                    // onActivityResult checks for REQUEST_SCANNER.
                    startActivityForResult(intent, REQUEST_SCANNER);
                }
            }
        });

        barcodeScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default editor-action handling run; the key code is
                // read but not used.
                boolean handled = false;
                if (event != null) {
                    event.getKeyCode();
                }
                return handled;
            }
        });

        swipe = new Swipe();
        // Only a completed left swipe acts. It replaces the current activity with BarcodeScan,
        // passing "fragment"="scan", and returns true.
        swipe.setListener(new SwipeListener() {
            @Override public void onSwipingLeft(final MotionEvent event)             { }
            @Override public boolean onSwipedLeft(final MotionEvent event)           {
                Intent intent = new Intent(getActivity(), BarcodeScan.class);
                intent.putExtra("fragment", "scan");
                startActivity(intent);
                getActivity().finish();
                return true;
            }
            @Override public void onSwipingRight(final MotionEvent event)            { }
            @Override public boolean onSwipedRight(final MotionEvent event)          { return false; }
            @Override public void onSwipingUp(final MotionEvent event)               { }
            @Override public boolean onSwipedUp(final MotionEvent event)             { return false; }
            @Override public void onSwipingDown(final MotionEvent event)             { }
            @Override public boolean onSwipedDown(final MotionEvent event)           { return false; }
        });

        // The root view consumes every touch so the Swipe detector receives the full gesture
        // sequence.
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
        // Only a successful scanner result counts. A blank or whitespace-only "result" leaves the
        // field as it is; any other text replaces it, which also shows refresh through the
        // TextWatcher.
        if(requestCode == REQUEST_SCANNER){
            if(resultCode == Activity.RESULT_OK){
                String scannedText = data.getStringExtra("result");
                if (!scannedText.trim().equals(""))
                    barcodeScan.setText(scannedText);
            }
        }
    }

    /**
     * Forwards the URI only when a listener is set. onDetach clears it, so calls after detaching
     * do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
