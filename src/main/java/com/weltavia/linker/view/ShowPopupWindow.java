/*
 * Builds a vertical column of text rows from the given strings, adds a final cancel row, and sets
 * the column as the popup's full-width content. Each row's click handler closes the window and
 * passes its index to the listener only for option rows, so the cancel index list.size() is never
 * reported. The caller chooses where to show it, and the list and listener are read again on every
 * click.
 */
package com.weltavia.linker.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.linker.R;
import com.weltavia.linker.imp.OnItemClickListenerForPop;

import java.util.List;

/**
 * Option list shown at the bottom of the screen with a cancel row under it. Tapping an option
 * closes the window and reports the option's index; cancel or a touch outside only closes it.
 */
public class ShowPopupWindow extends PopupWindow {

    public ShowPopupWindow(Context context, final List<String> list, final OnItemClickListenerForPop listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
        // One row per option, then the cancel row at index list.size().
        for (int i = 0; i <= list.size(); i++) {
            // Each click handler needs its own final copy of the loop index.
            final int position = i;
            TextView textView = new TextView(context);
            textView.setText(i < list.size() ? list.get(i) : context.getString(R.string.cancel));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.common_black));
            textView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_bg));
            textView.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gaps between rows let the layout's background show as dividers: none above the first
            // row, 1 pixel between options, and 8dp above cancel. With three options, the cancel
            // row at index 3 gets the larger gap.
            params.topMargin = i == 0 ? 0 : (int) (i < list.size() ? 1 : 8 * density);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is closed before the listener runs.
                    dismiss();
                    if (position < list.size()) {
                        listener.onItemClicked(position);
                    }
                }
            });
            layout.addView(textView, params);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The window's own background is transparent, so the colours come only from the layout and
        // its rows.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
