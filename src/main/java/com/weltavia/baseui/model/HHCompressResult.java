/*
 * Holds a compressed bitmap and a success flag, defaulting to null and false.
 */
package com.weltavia.baseui.model;

import android.graphics.Bitmap;

/**
 * Description:压缩后结果
 */
public class HHCompressResult {
    public Bitmap resultBitmap = null;
    public boolean compressSuccess = false;
}
