/*
 * Shows a shelf's storage grid as swipeable pages of cards, one card per cell, and marks the cells
 * that hold stored barcodes. onCreateView reads the shelf dimensions from Session, sizes the
 * adapter to (dim1+1)*(dim2+1) cells and sets the column count to dim2+1. CardsAdapter loads every
 * database row once, turns each row's I/J values into a flat cell index and keeps
 * list-index/cell-index pairs. updateView then searches those pairs for the requested card and
 * fills in the row's label, barcode and colours.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvono.agilebio.lcstoragemanagerv2.R;
import com.jalvono.agilebio.lcstoragemanagerv2.Session;
import com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.swipetogridview.SwipeToGridViewAdapter;
import com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.swipetogridview.SwipeToGridViewLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Tab2Fragment extends Fragment {
    SwipeToGridViewLayout swipeToGridViewLayout;
    Session session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_tab2, container, false);

        session = new Session(getActivity());
        swipeToGridViewLayout = (SwipeToGridViewLayout) view.findViewById(R.id.card_view);
        // One card per shelf cell; for example dim1=3 and dim2=4 give 4*5 = 20 cards.
        swipeToGridViewLayout.setAdapter(new CardsAdapter(getActivity(), (session.getDim1() + 1) * (session.getDim2() + 1)));
        swipeToGridViewLayout.setOnItemClickListener(new SwipeToGridViewLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        swipeToGridViewLayout.setOnSwipePageIndexChangedListener(new SwipeToGridViewLayout.OnSwipePageIndexChangedListener() {
            @Override
            public void onSwipePageIndexChanged(int newSwipePageIndex) {

            }
        });

        // The number of columns is determined by the Dimension 2 of shelf.
        swipeToGridViewLayout.setColumnsNumber(session.getDim2() + 1);

        return view;
    }

    /**
     * The cell-to-row mapping is built once in the constructor, so rows added to the database
     * later appear only after a new adapter is created.
     */
    private class CardsAdapter extends SwipeToGridViewAdapter
    {
        public CardsAdapter(Context context, int count)
        {
            super(context);
            this.count = count;

            // Only entries 2 and 3 are read, as the border and background colours of occupied
            // cards.
            this.colors = new int[5];
            this.colors[0] = Color.parseColor("#8aff9a");
            this.colors[1] = Color.parseColor("#c2c2c2");
            this.colors[2] = Color.parseColor("#16d800");
            this.colors[3] = Color.parseColor("#bdf9bd");

            db = new DBHandler(context);
            // Position entries store indexes into this list, so the list must keep its order for
            // updateView to find the right row.
            list = db.getAllRows();
            session = new Session(context);


            positions = new ArrayList<Position>();

            int row;
            int column;
            for (int i = 0; i < list.size(); i++) {
                try {
                    // The first letter of I, with whitespace removed, becomes a 1-based row ('A'
                    // gives 1). J is read as a 1-based column number. Both drop to 0-based on the
                    // next lines.
                    row = list.get(i).getI().replaceAll("\\s+","").charAt(0) - 'A' + 1 ;
                    column = Integer.parseInt(list.get(i).getJ().replaceAll("\\s+", "")) ;
                    row = row - 1;
                    column = column - 1;
                    // Row-major flattening with stride dim2+1, the same column count set in
                    // onCreateView. Example: dim2=4, I "B", J "3" gives row 1, column 2 and
                    // position 1*5+2 = 7. The result is not checked against count.
                    position = row * (session.getDim2() + 1) + column;
                    Log.e("i/j", list.get(i).getI().replaceAll("\\s+","") + "/" + list.get(i).getJ().replaceAll("\\s+",""));
                    Log.e("row/column", String.valueOf(row) + "/" + String.valueOf(column));
                    Log.e("positions", String.valueOf(i)+ "/" + String.valueOf(position));
                    // Records which list row belongs in which grid cell.
                    positions.add(new Position(i, position));
                } catch (Exception e) {

                }

            }

        }



        private int count;
        private Random random = new Random(256);
        private int [] colors;
        List<BarcodeObject> list;
        DBHandler db;
        int position;
        Session session;
        List<Position> positions;

        @Override
        public View createView()
        {
            // Inflated without a parent; updateView fills in the content.
            return LayoutInflater.from(getContext()).inflate(R.layout.card_view_item_layout, null);
        }

        @Override
        public void updateView(final int index, View view)
        {
            view.findViewById(R.id.frame_layout);
            TextView textView = (TextView)view.findViewById(R.id.textView);
            TextView barcode = (TextView)view.findViewById(R.id.barcode);
            LinearLayout border = (LinearLayout) view.findViewById(R.id.border);
            LinearLayout back = (LinearLayout) view.findViewById(R.id.back);
                for (int i = 0; i < positions.size(); i++) {
                    try {
                        Log.e("INDEX/VAL",String.valueOf(index) + "/" + String.valueOf(positions.get(0).getCellIndex()));
                        if (index == positions.get(i).getCellIndex()) {
                            BarcodeObject item = list.get(positions.get(i).getListIndex());
                            textView.setText(String.valueOf(item.getI()+item.getJ()).replaceAll("\\s+",""));
                            barcode.setText(item.getBarcodes());
                            border.setBackgroundColor(colors[2]);
                            back.setBackgroundColor(colors[3]);
                        }
                    } catch (Exception e){
                        
                    }

                }
        }

        @Override
        public int getCount()
        {
            // Fixed at construction from the shelf dimensions, not from the number of stored rows.
            return count;
        }
    }

    /**
     * Mutable pair linking a row in the adapter's list to its flat grid cell index.
     */
    private class Position {
        // Pairs a list index with its cell index in the grid
        private int listIndex, cellIndex;

        public Position(int listIndex, int cellIndex) {
            this.listIndex = listIndex;
            this.cellIndex = cellIndex;
        }

        public int getListIndex() {
            return listIndex;
        }
        public int getCellIndex() {
            return cellIndex;
        }

        public void setListIndex(int listIndex) {
            this.listIndex = listIndex;
        }
        public void setCellIndex(int cellIndex) {
            this.cellIndex = cellIndex;
        }
    }



}
