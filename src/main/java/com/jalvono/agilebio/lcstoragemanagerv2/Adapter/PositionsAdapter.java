package com.jalvono.agilebio.lcstoragemanagerv2.Adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the details dialog's positions grid: one cell per position of the tube. A null or
 * blank entry is no position.
 */
public class PositionsAdapter extends BaseAdapter {

    private final Activity context;
    private final List<String> positions = new ArrayList<String>();

    public PositionsAdapter(Activity context, String[] positions) {
        this.context = context;
        for (String position : positions) {
            if (position != null && !position.trim().isEmpty()) {
                this.positions.add(position);
            }
        }
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public String getItem(int i) {
        return positions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        cell.setText(getItem(i));
        return cell;
    }
}
