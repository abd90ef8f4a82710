/*
 * Tabs are plain TextViews built in addTab and added with zero width and weight 1. The single
 * listener field is read at click time, so setting it after the tabs exist still takes effect.
 */
package com.weltavia.linker.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.linker.R;

/**
 * Row of equally wide filter tabs; a tap on a tab reports its position and view to the
 * FilterTabClickListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * One listener shared by all tabs; while it is null, taps do nothing.
     */
    private FilterTabClickListener filterTabClickListener;

    public interface FilterTabClickListener {
        void onFilterTabClick(int position, View view);
    }

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFilterTabClickListener(FilterTabClickListener listener) {
        filterTabClickListener = listener;
    }

    /**
     * Inserts a tab showing title at position.
     */
    public void addTab(final int position, String title) {
        // 12 dp converted to pixels with the screen density.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // The one-argument setTextSize is in sp.
        tab.setTextSize(14);
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.common_black));
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterTabClickListener != null) {
                    filterTabClickListener.onFilterTabClick(position, v);
                }
            }
        });
        // position is both the insert index and the value the tab reports. Example: adding 0 "A",
        // 1 "B", then 1 "C" gives the order A C B, yet B still reports 1.
        addView(tab, position, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
