/*
 * InputFilter that keeps only as much of each insertion as fits in maxLength weighted units.
 */
package com.weltavia.linker.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入长度，长度按 WjhTypeChangeUtils.getChineseLength 计算（中文算 2 个字符）
 */
public class LimitCharLengthFilter implements InputFilter {
    private int maxLength;

    public LimitCharLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text that remains once the replaced range dstart..dend is removed.
        String rest = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int length = WjhTypeChangeUtils.getChineseLength(rest);
        int i = start;
        // Accepts characters one by one until the next would exceed the limit. Example: maxLength
        // 10 and rest "abcdef" (6); inserting "中文x" counts 8, then 10, then 11 fails, so "中文" is
        // kept.
        while (i < end && length + WjhTypeChangeUtils.getChineseLength(String.valueOf(source.charAt(i))) <= maxLength) {
            length += WjhTypeChangeUtils.getChineseLength(String.valueOf(source.charAt(i)));
            i++;
        }
        // null tells the framework to accept the source unchanged; otherwise only the prefix that
        // fits is inserted.
        return i == end ? null : source.subSequence(start, i);
    }
}
