/*
 * Hosts a bottom navigation bar and swaps one content fragment at a time into the fragmen3
 * container. Tapping a menu item replaces the content with General, Aliquot, Sample or Main. When
 * the view is built, Main is shown by default. The host activity's "fragment" extra can then
 * switch to another screen and select the matching tab, letting other screens return here to a
 * chosen tab.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class MainBottom extends Fragment {

/**
 * Returning true marks the tapped tab as selected. Ids outside these four return false, and the
 * selection stays unchanged.
 */
private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
        = new BottomNavigationView.OnNavigationItemSelectedListener() {
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.labcollector_barcode:
                showFragment(new General());
                return true;
            case R.id.aliquot2:
                showFragment(new Aliquot());
                return true;
            case R.id.optional_unique_code:
                showFragment(new Sample());
                return true;
            case R.id.all_barcode:
                showFragment(new Main());
                return true;
        }
        return false;
    }
}; String code;
    String fragment;

    public MainBottom() {

    }
    /**
     * Each call replaces whatever fragment is in fragmen3, with a fade. The commit is queued
     * rather than run at once, so several calls in a row leave the last one shown. Needs an
     * attached activity, since getActivity() is dereferenced.
     */
    public void showFragment(Fragment fragment)
    {   FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmen3, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_main_bottom, container, false);
        BottomNavigationView navigation = (BottomNavigationView) v.findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


       // Both fields are null on a fresh instance, so Main is shown first; the extras read below
       // may then replace it.
       if(code==null &&fragment==null){
           showFragment(new Main());
       }
        try {
            // With no extras, extras.getString throws, and the catch keeps the default Main
            // screen.
            Bundle extras = getActivity().getIntent().getExtras();
            fragment = extras.getString("fragment");
            code=extras.getString("outCode");

            // The checks below call fragment.equals. A code without a "fragment" extra therefore
            // throws, lands in the catch, and leaves Main shown.
            if(code!=null||fragment!=null){
                // These are independent ifs, but at most one string can match. "key" shows Lckey
                // without changing the selected tab, and an unknown value leaves Main shown.
                if(fragment.equals("general")){
                    showFragment(new General());
                    navigation.setSelectedItemId(R.id.labcollector_barcode);
                }
                if(fragment.equals("sample")){
                    showFragment(new Sample());
                    navigation.setSelectedItemId(R.id.optional_unique_code);

                }
                if(fragment.equals("aliquot")){
                    showFragment(new Aliquot());
                    navigation.setSelectedItemId(R.id.aliquot2);
                }
                if(fragment.equals("main")){
                    showFragment(new Main());
                    navigation.setSelectedItemId(R.id.all_barcode);

                }
                if(fragment.equals("key")){
                    showFragment(new Lckey());
                }
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                // Only code is reset here; fragment keeps the extra's value.
                code=null;

            }


        }catch (Exception e){

        }



        return v;
    }


}
