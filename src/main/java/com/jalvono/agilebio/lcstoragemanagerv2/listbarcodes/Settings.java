/*
 * Edits the Session settings that drive ScanList's auto-advance: the auto-mode switch, the
 * orientation, the two wheel limits and the step size. Each control writes to Session as soon as
 * it changes, except the step, which is written only when Save is pressed. When the view is built,
 * every control is set from Session's current values, and a step of 0 is replaced by 1. The
 * auto-mode sections are hidden while auto mode is off.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.jalvono.agilebio.lcstoragemanagerv2.R;
import com.jalvono.agilebio.lcstoragemanagerv2.Session;
import com.aigestudio.wheelpicker.WheelPicker;

import es.dmoral.toasty.Toasty;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
public class Settings extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Session session;

    public Settings() {

    }

    /**
     * Stores the two strings in the argument bundle; onCreate reads them back.
     */
    public static Settings newInstance(String param1, String param2) {
        Settings fragment = new Settings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        session = new Session(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        final EditText init = v.findViewById(R.id.init);
        Button save = v.findViewById(R.id.save);
        LinearLayout lay = v.findViewById(R.id.layoutAut);
        LinearLayout lay2 = v.findViewById(R.id.layoutAut2);
        LinearLayout lay3 = v.findViewById(R.id.layoutAutoO);
        LinearLayout lay4 = v.findViewById(R.id.layoutAuto3);
        // This section stays hidden whatever the mode is.
        lay4.setVisibility(View.GONE);

        Switch sw = v.findViewById(R.id.modeAuto);
        Log.e("ISCHEKED", String.valueOf(session.isModeAuto()));
        sw.setChecked(session.isModeAuto());
        // A stored step of 0 becomes 1 before the view shows it, so the field never starts at 0.
        if (session.getInit() == 0) session.setInit(1);
        if (!session.isModeAuto()) {
            lay.setVisibility(View.GONE);
            lay2.setVisibility(View.GONE);
            lay3.setVisibility(View.GONE);
        }
        StickySwitch sticky_switch = v.findViewById(R.id.sticky_switch);
        // RIGHT stands for VERTICAL and LEFT for HORIZONTAL. The listener below uses the same
        // mapping when it writes the orientation back.
        if (session.getOrientation() == Session.VERTICAL) sticky_switch.setDirection(StickySwitch.Direction.RIGHT, false);
        else sticky_switch.setDirection(StickySwitch.Direction.LEFT);

        sticky_switch.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
                                                      @Override
                                                        public void onSelectedChange(@NotNull StickySwitch.Direction direction, @NotNull String text) {
                                                            Log.d("PlusOneDummyView", "Now Selected : " + direction.name() + ", Current Text : " + text);
                                                            // The choice is made by comparing the enum's name;
                                                            // any direction other than LEFT is stored as
                                                            // VERTICAL.
                                                            if (direction.name().equals("LEFT")) session.setOrientation(Session.HORIZONTAL);
                                                            else session.setOrientation(Session.VERTICAL);
                                                      }
                                                  });
        sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches save the switch's checked state to Session; they differ only in
                // hiding or showing the three auto-mode sections.
                if (!sw.isChecked())
                {
                    lay.setVisibility(View.GONE);
                    lay2.setVisibility(View.GONE);
                    lay3.setVisibility(View.GONE);
                    Log.e("ISCHEKED1", String.valueOf(session.isModeAuto()));
                    session.setModeAuto(sw.isChecked());
                }
                else
                {
                    lay.setVisibility(View.VISIBLE);
                    lay2.setVisibility(View.VISIBLE);
                    lay3.setVisibility(View.VISIBLE);
                    Log.e("ISCHEKED2", String.valueOf(session.isModeAuto()));
                    session.setModeAuto(sw.isChecked());
                }
            }
        });

        final WheelPicker leftWheelPicker = (WheelPicker) v.findViewById(R.id.main_wheel_left);
        final WheelPicker rightWheelPicker = (WheelPicker) v.findViewById(R.id.main_wheel_right);

        // Unlike ScanList's wheels, these lists have no "-" placeholder, so index 0 is "A" or "1".
        // Dim1 ranges over 0 to 15 (A to P) and Dim2 over 0 to 23 (1 to 24).
        final List leftmOptionsItems = new ArrayList<>();
        for(char c = 'A'; c < 'Q'; c++)
            leftmOptionsItems.add(String.valueOf("  "+c+"  "));
        final List rightmOptionsItems = new ArrayList<>();
        for(int k = 1; k < 25; k++){
            rightmOptionsItems.add(String.valueOf("  "+k+"  "));
        }
        leftWheelPicker.setData(leftmOptionsItems);
        leftWheelPicker.setSameWidth(false);
        leftWheelPicker.setItemSpace(30);
        leftWheelPicker.setVisibleItemCount(3);
        // Session's stored limit is used directly as the wheel index.
        leftWheelPicker.setSelectedItemPosition(session.getDim1());
        leftWheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int px) {
            }
            @Override
            public void onWheelSelected(int position) {
                // The raw index is stored, and ScanList compares it with its own wheel indexes
                // when it auto-advances.
                session.setDim1(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // Same 1 ms pulse as in ScanList; API 26 and above uses VibrationEffect with
                // amplitude 1.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(1, 1));
                } else {
                    v.vibrate(1);
                }
            }
        });
        rightWheelPicker.setData(rightmOptionsItems);
        rightWheelPicker.setSameWidth(false);
        rightWheelPicker.setItemSpace(30);
        rightWheelPicker.setVisibleItemCount(3);
        rightWheelPicker.setSelectedItemPosition(session.getDim2());
        rightWheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int px) {
            }

            @Override
            public void onWheelSelected(int position) {
                session.setDim2(position);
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

        // The field shows the current step, at least 1 because of the earlier reset.
        init.setText(String.valueOf(session.getInit()));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or non-numeric text keeps the step and says so. Otherwise the step is saved
                // and echoed in a 1000 ms toast.
                try {
                    // Any parseable integer is saved, including 0 or a negative value; a stored 0
                    // is reset to 1 the next time this view is built.
                    session.setInit(Integer.parseInt(String.valueOf(init.getText())));
                    Toasty.info(getActivity(), String.valueOf(Integer.parseInt(String.valueOf(init.getText()))), 1000, true).show();
                } catch (NumberFormatException e) {
                    Toasty.error(getActivity(), "Enter a number for the step!", 1000, true).show();
                }
            }
        });


        return v;
    }

    /**
     * Does nothing unless a listener is set; onDetach clears it.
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
