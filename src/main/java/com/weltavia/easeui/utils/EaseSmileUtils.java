/*
 * Replaces each emoticon code in a message with its mapped replacement string. It returns a
 * SpannableStringBuilder that callers can set as spannable text.
 */
package com.weltavia.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * 把消息里的表情代码换成表情字符
 */
public class EaseSmileUtils {
    /**
     * Pairs of code and replacement, applied in array order; all occurrences of one code are
     * replaced before the next code is searched.
     */
    private static final String[][] SMILES = {
            {"[):]", "\uD83D\uDE0A"}, {"[:D]", "\uD83D\uDE03"}, {"[;)]", "\uD83D\uDE09"},
            {"[:-o]", "\uD83D\uDE2E"}, {"[:p]", "\uD83D\uDE1B"}, {"[(H)]", "\uD83D\uDE0E"},
            {"[:@]", "\uD83D\uDE20"}, {"[:s]", "\uD83D\uDE16"}, {"[:$]", "\uD83D\uDE33"},
            {"[:(]", "\uD83D\uDE1E"}, {"[:'(]", "\uD83D\uDE22"}, {"[:|]", "\uD83D\uDE10"},
            {"[(a)]", "\uD83D\uDE07"}, {"[8o|]", "\uD83D\uDE2C"}, {"[|-)]", "\uD83D\uDE34"},
            {"[*-)]", "\uD83E\uDD14"}, {"[^o)]", "\uD83D\uDE12"}, {"[(k)]", "\uD83D\uDE18"},
            {"[(L)]", "\u2764"}, {"[(U)]", "\uD83D\uDC94"}, {"[(Y)]", "\uD83D\uDC4D"},
            {"[(N)]", "\uD83D\uDC4E"}, {"[(F)]", "\uD83C\uDF39"}, {"[(^)]", "\uD83C\uDF82"}};

    public static Spannable getSmiledText(Context context, String text) {
        // Null text yields an empty builder instead of failing.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (String[] smile : SMILES) {
            int index = builder.toString().indexOf(smile[0]);
            while (index >= 0) {
                builder.replace(index, index + smile[0].length(), smile[1]);
                // The search resumes just past the inserted replacement, so it is never rescanned
                // for the same code. Example: a code found at index 5 and replaced by a 2-char
                // string continues from 7.
                index = builder.toString().indexOf(smile[0], index + smile[1].length());
            }
        }
        return builder;
    }
}
