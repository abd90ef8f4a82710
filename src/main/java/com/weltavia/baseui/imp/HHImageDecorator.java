/*
 * Takes a bitmap and returns the decorated bitmap for callers to use.
 */
package com.weltavia.baseui.imp;

import android.graphics.Bitmap;

public interface HHImageDecorator {
	Bitmap decorateImage(Bitmap bitmap);
}
