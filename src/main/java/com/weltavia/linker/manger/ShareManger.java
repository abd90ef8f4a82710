/*
 * Serves as both the item click listener of a share menu and the ShareSDK result listener for an
 * activity. A click looks up the chosen item's share type and turns it into a platform name. It
 * then shares the stored params on that platform and dismisses the popup, or, for the copy type,
 * puts the params' execute URL on the clipboard. onComplete, onError and onCancel forward each
 * result to the BaseShareActivity. onItemClick reads all four fields, so only the four-argument
 * constructor makes the object ready for clicks.
 */
package com.weltavia.linker.manger;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.BaseShareActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 分享组件管理类
 */
public class ShareManger implements AdapterView.OnItemClickListener, PlatformActionListener {

	/**
	 * Shared by every click. The WeChat branches change its share type in place, so that type
	 * stays set for later clicks on other platforms.
	 */
	private Platform.ShareParams sp;

	/**
	 * Must be in the same order as the menu adapter, because onItemClick indexes it by the clicked
	 * position.
	 */
	private List<HHShareItemInfo> shareItemList;

	private BaseShareActivity activity;

	/**
	 * Dismissed at the end of every click, whichever branch ran.
	 */
	private PopupWindow popupWindow;

	public ShareManger() {

		super();
	}

	public ShareManger(Platform.ShareParams sp, List<HHShareItemInfo> shareItemList, BaseShareActivity activity, PopupWindow popupWindow) {
		super();
		this.sp = sp;
		this.shareItemList = shareItemList;
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String forum_name = "";
		// Sets forum_name from the SDK's NAME constants. The copy case leaves it empty, and that
		// empty value later selects the toast path instead of a platform share.
		switch ( shareItemList.get(position).getShareType() ) {
			case SHARE_QQ:
				forum_name = QQ.NAME;
				break;
			case SHARE_QQZONE:
				forum_name = QZone.NAME;
				break;
			case SHARE_SINA:
				forum_name = SinaWeibo.NAME;
				break;
			case SHARE_WECHAT:
				// WeChat and Moments are switched to webpage sharing before pf.share(sp) sends the
				// same params object.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				forum_name = Wechat.NAME;
				break;
			case SHARE_WECHATMOMENTS:
				sp.setShareType(Platform.SHARE_WEBPAGE);
				forum_name = WechatMoments.NAME;
				break;
			case SHARE_COPY:
				// No platform is contacted here. Only the execute URL is copied, and the empty
				// forum_name routes to the toast below.
				ClipboardManager cmb = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(sp.getExecuteUrl());
				break;
		}
		// An empty name means nothing was shared, so the copied toast is shown. Otherwise ShareSDK
		// looks up the platform by name.
		if (TextUtils.isEmpty(forum_name)) {
			HHTipUtils.getInstance().showToast(activity, R.string.have_copy);
		} else {
            Log.i("cyb", "share forum_name==" + forum_name);
			Platform pf = ShareSDK.getPlatform(forum_name);
			// Registering this object routes the platform's complete, error and cancel callbacks
			// into the three forwarding methods below.
			pf.setPlatformActionListener(this);
			pf.share(sp);
		}
		popupWindow.dismiss();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

		activity.shareCommplete(platform, action, hashMap);
        Log.i("cyb", "share onComplete");
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {

        Log.i("cyb", "share onError" + throwable.getMessage());
		activity.shareFaild(platform, action, throwable);
	}

	@Override
	public void onCancel(Platform platform, int action) {

        Log.i("cyb", "share onCancel");
		activity.shareCancel(platform, action);
	}

}
