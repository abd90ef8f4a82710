package com.weltavia.linker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of dots marking the pages of a pager; the selected page's dot is white, the others grey.
 */
public class HHSelectCircleView extends LinearLayout {

    public HHSelectCircleView(Context context) {
        this(context, null);
    }

    public HHSelectCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Adds count unselected dots after any already present.
     */
    public void addChild(int count) {
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.GRAY);
            dot.setBackgroundDrawable(drawable);
            addView(dot, params);
        }
    }

    /**
     * Marks the dot at position as selected; a position outside the dots selects none.
     */
    public void setSelectPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable drawable = (GradientDrawable) getChildAt(i).getBackground();
            drawable.setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }
}
