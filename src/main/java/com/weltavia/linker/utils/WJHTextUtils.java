/*
 * Applies size, colour and style spans to one range of a string and shows the result in a
 * TextView.
 */
package com.weltavia.linker.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class WJHTextUtils {

    /**
     * 给 text 的 [start, end) 设置字号（px）、颜色和字体样式（Typeface.NORMAL、BOLD...），再显示到 textView
     */
    public static void setTextSizeColorAndType(TextView textView, String text, int size, int color, int style, int start, int end) {
        SpannableString span = new SpannableString(text);
        // AbsoluteSizeSpan(int) takes pixels. EXCLUSIVE_EXCLUSIVE means text inserted at either
        // edge later is not styled. start and end must lie within text, or setSpan throws.
        span.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}
