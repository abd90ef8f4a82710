/*
 * Callback that receives an item's width and height as two ints.
 */
package com.weltavia.baseui.imp;

public interface DownLoadListener {

	void onSizeChangedListener(int itemWidth, int itemHeight);

}
