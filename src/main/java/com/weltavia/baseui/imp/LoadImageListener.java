/*
 * Extends the size callback with delivery of the loaded bitmap.
 */
package com.weltavia.baseui.imp;

import android.graphics.Bitmap;

public interface LoadImageListener extends DownLoadListener {
	void onGetBitmap(Bitmap bitmap);
}
