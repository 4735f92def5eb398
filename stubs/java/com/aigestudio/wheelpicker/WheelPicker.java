package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for the WheelPicker library, which no registry here serves: the members the app calls,
 * on the platform's NumberPicker wheel. It shows the items, keeps the selection, lets the user
 * scroll it and reports the selected position and the scroll state. NumberPicker draws three
 * evenly spaced rows, so the item space, row count and width settings are taken as given.
 */
public class WheelPicker extends NumberPicker {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List data) {
        String[] items = new String[data.size()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(data.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
    }

    public void setSameWidth(boolean sameWidth) {
    }

    public void setItemSpace(int space) {
    }

    public void setVisibleItemCount(int count) {
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public void setOnWheelChangeListener(final OnWheelChangeListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onWheelSelected(newVal);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onWheelScrollStateChanged(scrollState);
            }
        });
    }
}
