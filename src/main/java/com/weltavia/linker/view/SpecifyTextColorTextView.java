package com.weltavia.linker.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows a text with every occurrence of a key word in a given colour.
 */
public class SpecifyTextColorTextView extends TextView {

    public SpecifyTextColorTextView(Context context) {
        super(context);
    }

    public SpecifyTextColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecifyTextColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text, colouring each match of keyWords (case ignored) with color. A null text shows
     * empty; an empty key word colours nothing.
     */
    public void setSpecifiedTextsColor(String text, String keyWords, int color) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyWords)) {
            int i = 0;
            while (i + keyWords.length() <= text.length()) {
                if (text.regionMatches(true, i, keyWords, 0, keyWords.length())) {
                    span.setSpan(new ForegroundColorSpan(color), i, i + keyWords.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i += keyWords.length();
                } else {
                    i++;
                }
            }
        }
        setText(span);
    }
}
