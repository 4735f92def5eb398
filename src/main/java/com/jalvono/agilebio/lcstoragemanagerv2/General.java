package com.jalvono.agilebio.lcstoragemanagerv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.pwittchen.swipe.library.rx2.Swipe;
import com.github.pwittchen.swipe.library.rx2.SwipeListener;

/**
 * Looks up a tube by its general barcode (count/module short name). Like Sample, the code is
 * typed, entered with the side button, scanned or passed in as "outCode"; it is stored in
 * "barcodescan" with its type, and FindBarcode shows the details.
 */
public class General extends Fragment {

    private static final int REQUEST_SCANNER = 1;
    static final Integer CAMERA = 0x5;
    public static final String scannedBarcode = "myBarcode";
    public static final String barcodeType = "myBarcodeType";
    public static final String cameraVisibility = "isVisible";

    // Aliquot sets its own type, endpoint and fragment name.
    String type = "generalBarcode";
    String endpoint = "/webservice/index.php?v=2&action=tube_sorter&barcode=";
    String fragment = "general";

    EditText barcodeScan;
    Button getDetails, scanCamera;
    Swipe swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sample, container, false);
        new utility().setupUI(v, getActivity());

        Boolean isVisible = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE).getBoolean(cameraVisibility, false);
        barcodeScan = (EditText) v.findViewById(R.id.scannedBarcode);
        barcodeScan.requestFocus();
        String outCode = getActivity().getIntent().getStringExtra("outCode");
        if (outCode != null) {
            barcodeScan.setText(outCode);
        }

        getDetails = (Button) v.findViewById(R.id.getDetails);
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!barcodeScan.getText().toString().isEmpty()) {
                    SharedPreferences.Editor barcodePref = getActivity().getSharedPreferences("barcodescan", Context.MODE_PRIVATE).edit();
                    barcodePref.putString(scannedBarcode, barcodeScan.getText().toString().trim());
                    barcodePref.putString(barcodeType, type);
                    barcodePref.commit();
                    new FindBarcode(getActivity(), endpoint, fragment).execute();
                    barcodeScan.setText("");
                    getActivity().getIntent().removeExtra("outCode");
                }
            }
        });

        scanCamera = (Button) v.findViewById(R.id.scanCamera);
        if (isVisible) {
            scanCamera.setVisibility(View.VISIBLE);
        } else {
            scanCamera.setVisibility(View.GONE);
            barcodeScan.setHint("Push side button");
        }
        scanCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA);
                } else {
                    startActivityForResult(new Intent(getActivity(), actScanner.class), REQUEST_SCANNER);
                }
            }
        });

        barcodeScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    getDetails.performClick();
                }
                return false;
            }
        });

        swipe = new Swipe();
        swipe.setListener(new SwipeListener() {
            @Override public void onSwipingLeft(MotionEvent event) { }
            @Override public boolean onSwipedLeft(MotionEvent event) {
                Intent intent = new Intent(getActivity(), BarcodeScan.class);
                intent.putExtra("fragment", fragment);
                startActivity(intent);
                return true;
            }
            @Override public void onSwipingRight(MotionEvent event) { }
            @Override public boolean onSwipedRight(MotionEvent event) { return false; }
            @Override public void onSwipingUp(MotionEvent event) { }
            @Override public boolean onSwipedUp(MotionEvent event) { return false; }
            @Override public void onSwipingDown(MotionEvent event) { }
            @Override public boolean onSwipedDown(MotionEvent event) { return false; }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                swipe.dispatchTouchEvent(event);
                return true;
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCANNER && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            if (!result.trim().equals("")) {
                barcodeScan.setText(result);
            }
        }
    }
}
