package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvono.agilebio.lcstoragemanagerv2.R;

import java.util.ArrayList;
import java.util.List;

public  class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    public    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView barcode,positionX,positionY;
        public ViewHolder(LinearLayout v) {
            super(v);
            barcode = v.findViewById(R.id.barcode);
            positionX=v.findViewById(R.id.positionx);
            positionY=v.findViewById(R.id.positiony);
        }

    }

    /**
     * A separate copy, so later changes to the caller's list do not reach the adapter; the
     * constructor's addAll fails on a null list.
     */
    private List<BarcodeObject> dataset=new ArrayList<>();

    public CustomAdapter(List<BarcodeObject> list) {
        dataset.addAll(list);
    }

    @Override
    public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs simple_item to have a LinearLayout as its root, since ViewHolder takes
        // one.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.barcode.setText(dataset.get(position).getBarcodes());
        holder.positionX.setText(dataset.get(position).getI());
        holder.positionY.setText(dataset.get(position).getJ());
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public void add(BarcodeObject item) {
        dataset.add(item);
        // The new item is always the last one, so its index is the size minus one; for example, 3
        // rows become 4 and index 3 is reported.
        notifyItemInserted(dataset.size() - 1);
    }

    /**
     * The position must be a valid index; otherwise List.remove throws before the view is
     * notified.
     */
    public void remove(int position) {
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    public BarcodeObject getItemAt(int position) {
        return dataset.get(position);
    }
}
