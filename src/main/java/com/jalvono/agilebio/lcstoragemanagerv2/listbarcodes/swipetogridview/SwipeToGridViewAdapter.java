package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.swipetogridview;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the cells of a SwipeToGridViewLayout.
 */
public abstract class SwipeToGridViewAdapter {

    private final Context context;

    public SwipeToGridViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View createView();

    public abstract void updateView(int index, View view);

    public abstract int getCount();
}
