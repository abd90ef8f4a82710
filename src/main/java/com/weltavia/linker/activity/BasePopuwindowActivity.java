/*
 * Adds a helper to the share base that shows a list of choices in a popup at the bottom center of
 * a given view. Each call builds a new ShowPopupWindow with the caller's item listener.
 */
package com.weltavia.linker.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.List;

public abstract class BasePopuwindowActivity extends BaseShareActivity {

	private ShowPopupWindow showPopupWindow;

	protected void showPopupWindow(Context mContext,
			List<String> contentsArrList, OnItemClickListenerForPop listener,
			final View showView) {
		showPopupWindow = new ShowPopupWindow(mContext, contentsArrList,
				listener);
		showPopupWindow.showAtLocation(showView,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
