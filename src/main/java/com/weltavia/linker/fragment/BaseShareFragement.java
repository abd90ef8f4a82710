/*
 * A base fragment that shows a bottom share sheet. The sheet is a popup holding a grid of share
 * targets and a cancel button, and it resets window dimming when it closes. The popup is built
 * once and reused. Each showSharePopuWindows call rebinds the grid with a fresh adapter and a
 * ShareMangerForFragemnt click listener, which holds the share params, the items, this fragment
 * and the popup. It then shows the sheet at the bottom of the activity's decor view. Subclasses
 * implement the three abstract callbacks for a platform share that finishes, fails or is
 * cancelled.
 */
package com.weltavia.linker.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.adapter.HHShareExAdapter;
import com.weltavia.baseui.frag.HHBaseImageFragement;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.rippleview.MaterialRippleLayout;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.manger.ShareMangerForFragemnt;

import java.util.HashMap;
import java.util.List;

public abstract class BaseShareFragement extends HHBaseImageFragement {
	/**
	 * Created lazily on the first show and kept for the fragment's lifetime, so the layout, cancel
	 * button and dismiss listener are set up only once.
	 */
	private PopupWindow mShareWindow;

	// 显示分享窗口
	protected void showSharePopuWindows(List<HHShareItemInfo> shareItemList,
			Platform.ShareParams shareParams) {
		// If the popup is already visible, the call does nothing, so a second request cannot
		// rebind the grid under an open sheet.
		if (mShareWindow == null || !mShareWindow.isShowing()) {
			if (mShareWindow == null) {
				mShareWindow = new PopupWindow(getPageContext());
				View contentView = View.inflate(getPageContext(),
						R.layout.hh_window_share, null);
				mShareWindow.setContentView(contentView);
				MaterialRippleLayout cancelTextView = (MaterialRippleLayout) HHViewHelper
						.getViewByID(contentView, R.id.rv_cancel);
				mShareWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				mShareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				// Focusable, so the popup receives key input such as back while it is open.
				mShareWindow.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.item_bg));
				mShareWindow.setBackgroundDrawable(dw);
				mShareWindow.setAnimationStyle(R.style.hh_window_share_anim);
				cancelTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mShareWindow.dismiss();
					}
				});
				// Restores full window brightness (alpha 1f) whenever the popup closes, whatever
				// closes it.
				mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						HHScreenUtils.setWindowDim(getActivity(), 1f);
					}
				});
			}
			// The grid is rebound on every show, even when the popup is reused, so each call's
			// items and shareParams replace the previous call's.
			GridView gridView = (GridView) HHViewHelper.getViewByID(
					mShareWindow.getContentView(), R.id.gv_share);
			HHShareExAdapter adapter = new HHShareExAdapter(
					getPageContext(), shareItemList);
			gridView.setAdapter(adapter);
			// 添加点击事件
			gridView.setOnItemClickListener(new ShareMangerForFragemnt(
					shareParams, shareItemList,
					BaseShareFragement.this, mShareWindow));
			// Anchored to the decor view with Gravity.BOTTOM and zero offsets; together with the
			// MATCH_PARENT width, this puts a full-width sheet at the bottom of the screen.
			mShareWindow.showAtLocation(getActivity().getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	// 平台分享成功
	public abstract void shareCommplete(Platform platform, int action,
			HashMap<String, Object> res);

	// 平台分享失败
	public abstract void shareFaild(Platform platform, int action,
			Throwable throwable);

	// 平台分享取消
	public abstract void shareCancel(Platform platform, int action);

}
