package com.jalvono.agilebio.lcstoragemanagerv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

/**
 * The API key screen, shown by MainBottom for the "key" fragment: the field shows the stored
 * "myKey", and Save stores it in "apisettings".
 */
public class Lckey extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lckey, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("apisettings", Context.MODE_PRIVATE);
        final EditText key = (EditText) v.findViewById(R.id.apiKey);
        key.setText(prefs.getString("myKey", ""));

        Button save = (Button) v.findViewById(R.id.saveKey);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putString("myKey", key.getText().toString().trim()).commit();
                Toasty.info(getActivity(), "Key saved!", Toast.LENGTH_SHORT, true).show();
            }
        });
        return v;
    }
}
