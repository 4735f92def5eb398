/*
 * Fragment with a bottom navigation bar that switches the content area between the list view
 * (Listof) and the grid view (Tab2Fragment). Each menu choice creates a new fragment instance and
 * replaces the contents of the fragmen4 container through the activity's fragment manager. The
 * list view is shown first every time this fragment's view is created.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalvono.agilebio.lcstoragemanagerv2.R;

public class ListGridBottom extends Fragment
{
    String code,fragment;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.grid_list_bottom,container,false);

        BottomNavigationView navigation = (BottomNavigationView) view.findViewById(R.id.navigation3);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // commit only schedules the transaction, so the replace runs after this view has been
        // returned and attached.
        showFragment(new Listof());

        return  view;
    }
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.grid:
                    showFragment(new Tab2Fragment());
                    return true;
                case R.id.list:
                    showFragment(new Listof());
                    return true;

            }
            // Returning false for any other menu id leaves that item unselected in the bar.
            return false;
        }

    };

    /**
     * Uses the activity's fragment manager, so the fragmen4 container has to be in the activity's
     * view hierarchy when the transaction runs. getActivity returns null if this fragment is
     * detached, and the call then fails.
     */
    public void showFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmen4, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
}
