package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvono.agilebio.lcstoragemanagerv2.R;

/**
 * The list tab of the rack screen: the stored rows. A row swiped aside is deleted; the buttons
 * delete every row or export them as CSV.
 */
public class Listof extends Fragment {

    DBHandler db;
    CustomAdapter adapter;
    RecyclerView recyclerView;

    final ItemTouchHelper.SimpleCallback swipeToDelete = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView view, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            db.deleteRow(adapter.getItemAt(position));
            adapter.remove(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        db = new DBHandler(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CustomAdapter(db.getAllRows());
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(swipeToDelete).attachToRecyclerView(recyclerView);

        ((Button) v.findViewById(R.id.deleteAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteAll();
                adapter = new CustomAdapter(db.getAllRows());
                recyclerView.setAdapter(adapter);
            }
        });
        ((Button) v.findViewById(R.id.export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.exportDB();
            }
        });
        return v;
    }
}
