/*
 * Base for image screens that offer sharing. showSharePopuWindows shows a bottom share sheet with
 * a grid of targets and a cancel button, and subclasses supply the three share outcome callbacks.
 * The window is built on the first call and reused afterwards; its dismiss listener resets the
 * activity's window dim to 1.
 */
package com.weltavia.linker.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.activity.HHBaseImageActivity;
import com.weltavia.baseui.adapter.HHShareExAdapter;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.rippleview.MaterialRippleLayout;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.manger.ShareManger;

import java.util.HashMap;
import java.util.List;

public abstract class BaseShareActivity extends HHBaseImageActivity {

	private PopupWindow mShareWindow;

	protected void showSharePopuWindows(List<HHShareItemInfo> list,
			Platform.ShareParams sp) {
		// A call does nothing while the sheet is already showing.
		if (null == mShareWindow || !mShareWindow.isShowing()) {
			// The list and share params from the first call are bound into the adapter and
			// ShareManger; later calls reuse that window and ignore new arguments.
			if (null == mShareWindow) {
				mShareWindow = new PopupWindow(getApplicationContext());
				View contentView = View.inflate(this,
						R.layout.hh_window_share, null);
				mShareWindow.setContentView(contentView);

				GridView gridView = (GridView) HHViewHelper.getViewByID(
						contentView, R.id.gv_share);
				MaterialRippleLayout cancelTextView = (MaterialRippleLayout) HHViewHelper
						.getViewByID(contentView, R.id.rv_cancel);

				HHShareExAdapter adapter = new HHShareExAdapter(this, list);
				gridView.setAdapter(adapter);

				// The grid's item clicks are handled by a ShareManger that is given this activity
				// and the window as well as the share data.
				gridView.setOnItemClickListener(new ShareManger(sp,
						list, this, mShareWindow));

				mShareWindow
						.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mShareWindow
						.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);

				// With focus and a background drawable set, the popup takes key events such as
				// back.
				mShareWindow.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(getResources().getColor(
						R.color.item_bg));
				mShareWindow.setBackgroundDrawable(dw);

				mShareWindow.setAnimationStyle(R.style.hh_window_share_anim);

				cancelTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mShareWindow.dismiss();
					}
				});
				
				mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Every dismissal, whether by cancel or any other path, restores the
						// window dim factor to 1.
						HHScreenUtils.setWindowDim(BaseShareActivity.this, 1f);
					}
				});
			}
			// Anchored to the decor view so the sheet sits at the bottom of the whole window.
			mShareWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Subclasses define what happens when a share completes, fails or is cancelled.
	 */
	public abstract void shareCommplete(Platform platform, int i,
			HashMap<String, Object> hashMap);

	public abstract void shareFaild(Platform platform, int i, Throwable throwable);

	public abstract void shareCancel(Platform platform, int i);
}
