/*
 * A plain Chronometer subclass with the two standard constructors; the one taking attributes is
 * used when inflating from XML.
 */
package com.weltavia.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 通话计时
 */
public class MyChronometer extends Chronometer {

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
