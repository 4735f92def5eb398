package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes.swipetogridview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays out the adapter's cells in rows of the given number of columns, with square cells; the rows
 * that do not fit the view's height go on further pages, which the user swipes between.
 */
public class SwipeToGridViewLayout extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSwipePageIndexChangedListener {
        void onSwipePageIndexChanged(int newSwipePageIndex);
    }

    private SwipeToGridViewAdapter adapter;
    private int columns = 1;
    private int rowsPerPage = 1;
    private OnItemClickListener itemClickListener;
    private OnSwipePageIndexChangedListener pageListener;

    public SwipeToGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onSwipePageIndexChanged(position);
                }
            }
        });
    }

    public void setAdapter(SwipeToGridViewAdapter adapter) {
        this.adapter = adapter;
        showPages();
    }

    public void setColumnsNumber(int columns) {
        this.columns = Math.max(1, columns);
        showPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnSwipePageIndexChangedListener(OnSwipePageIndexChangedListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int rows = Math.max(1, h / Math.max(1, w / columns));
        if (rows != rowsPerPage) {
            rowsPerPage = rows;
            // Laid out again once this layout pass is over.
            post(new Runnable() {
                @Override
                public void run() {
                    showPages();
                }
            });
        }
    }

    private void showPages() {
        if (adapter != null) {
            super.setAdapter(new Pages());
        }
    }

    private class Pages extends PagerAdapter {
        final int cellsPerPage = columns * rowsPerPage;

        @Override
        public int getCount() {
            return Math.max(1, (adapter.getCount() + cellsPerPage - 1) / cellsPerPage);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            LinearLayout pageView = new LinearLayout(getContext());
            pageView.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < rowsPerPage; row++) {
                LinearLayout rowView = new LinearLayout(getContext());
                for (int column = 0; column < columns; column++) {
                    final int index = page * cellsPerPage + row * columns + column;
                    View cell = new View(getContext());
                    if (index < adapter.getCount()) {
                        cell = adapter.createView();
                        adapter.updateView(index, cell);
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(index);
                                }
                            }
                        });
                    }
                    rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                pageView.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
