/*
 * Assembles a popup whose content is a button bar (cancel, flexible space, sure) above a row of
 * NumberPicker wheels chosen once by the Type given to the constructor. In YEAR_MONTH_DAY mode,
 * year and month changes re-run updateDayRange so the day wheel never exceeds the month's length.
 * In HOURS_MINS mode only hour and minute wheels exist and the date wheels stay null. Callers show
 * it through the five-argument showAtLocation, which first sets the wheels from a date, and
 * register a listener if they want the result of sure.
 */
package com.weltavia.linker.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.linker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom window with wheels for a date (year, month, day) or a time of day (hour, minute), and
 * cancel / sure buttons. Sure reports the chosen value to the OnTimeSelectListener.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Fixed for the window's lifetime; showAtLocation and onClick branch on it and touch only the
     * wheels that exist for it.
     */
    private Type type;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private TextView sureTextView;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        this.type = type;
        int padding = DensityUtil.dip2px(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.item_bg));

        LinearLayout buttonLayout = new LinearLayout(context);
        TextView cancelTextView = new TextView(context);
        cancelTextView.setText(R.string.cancel);
        sureTextView = new TextView(context);
        sureTextView.setText(R.string.sure);
        sureTextView.setTextColor(ContextCompat.getColor(context, R.color.common_green));
        for (TextView textView : new TextView[]{cancelTextView, sureTextView}) {
            textView.setTextSize(16);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(this);
        }
        buttonLayout.addView(cancelTextView);
        // A zero-width spacer with weight 1 takes the free width, which pushes sure to the right
        // edge.
        buttonLayout.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        buttonLayout.addView(sureTextView);
        layout.addView(buttonLayout);

        LinearLayout pickerLayout = new LinearLayout(context);
        pickerLayout.setGravity(Gravity.CENTER);
        if (type == Type.YEAR_MONTH_DAY) {
            yearPicker = addPicker(pickerLayout, 1900, 2100);
            monthPicker = addPicker(pickerLayout, 1, 12);
            dayPicker = addPicker(pickerLayout, 1, 31);
            // One listener serves both wheels; the day wheel needs none, since its own value never
            // changes its range.
            NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            };
            yearPicker.setOnValueChangedListener(dayRange);
            monthPicker.setOnValueChangedListener(dayRange);
        } else {
            hourPicker = addPicker(pickerLayout, 0, 23);
            minutePicker = addPicker(pickerLayout, 0, 59);
        }
        layout.addView(pickerLayout);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private NumberPicker addPicker(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps focus out of the picker's inner text field, so the wheel is scrolled rather than
        // typed into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits: 5 shows as "05", while 12 and years show unchanged.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        int margin = DensityUtil.dip2px(parent.getContext(), 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        parent.addView(picker, params);
        return picker;
    }

    /**
     * Limits the day wheel to the days of the chosen month.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are zero-based, hence the minus one; day 1 is valid in every month.
        // February 2024 then gives 29 and February 2023 gives 28.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // Lowering the maximum clamps a larger current value: with 31 chosen, picking April leaves
        // 30.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Limits the year wheel to startYear..endYear (YEAR_MONTH_DAY only).
     */
    public void setRange(int startYear, int endYear) {
        // Null in HOURS_MINS mode, so the call does nothing there.
        if (yearPicker != null) {
            yearPicker.setMinValue(startYear);
            yearPicker.setMaxValue(endYear);
            // The new bounds may have clamped the year, for example to a non-leap one, so the day
            // range is recomputed.
            updateDayRange();
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        onTimeSelectListener = listener;
    }

    /**
     * Shows the window with the wheels set to date (now if null).
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // A programmatic setValue does not fire the change listener, so updateDayRange is called
        // by hand, after year and month and before the day. Setting 31 March while February's
        // range is still in place would otherwise clamp the day to 28 or 29.
        if (type == Type.YEAR_MONTH_DAY) {
            yearPicker.setValue(calendar.get(Calendar.YEAR));
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
            updateDayRange();
            dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            minutePicker.setValue(calendar.get(Calendar.MINUTE));
        }
        // Delegates to PopupWindow's own four-argument overload.
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * Sure reports the chosen date at midnight, or for HOURS_MINS the chosen time on 1 January
     * 1970 (the same date an "HH:mm" text parses to); then, like cancel, closes the window.
     */
    @Override
    public void onClick(View v) {
        // Without a listener, sure only closes the window, like cancel.
        if (v == sureTextView && onTimeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // Clearing zeroes every field, seconds and milliseconds included, so only the wheels'
            // values are set.
            calendar.clear();
            if (type == Type.YEAR_MONTH_DAY) {
                // Month minus one again: wheel value 3 becomes Calendar's March.
                calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                calendar.set(Calendar.MINUTE, minutePicker.getValue());
            }
            onTimeSelectListener.onTimeSelect(calendar.getTime());
        }
        dismiss();
    }
}
