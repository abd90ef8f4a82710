/*
 * The fragment counterpart of ShareManger. A click maps the chosen share item to a ShareSDK
 * platform name written as a string literal. It shares the stored params or copies their execute
 * URL, then dismisses the popup. Platform results return through this object to the
 * BaseShareFragement. The context for the clipboard and the toast comes from the fragment's
 * getPageContext() rather than from the holder itself. Only the four-argument constructor sets the
 * fields that onItemClick reads.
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

import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.fragment.BaseShareFragement;

import java.util.HashMap;
import java.util.List;

/**
 * 分享组件管理类
 */
public class ShareMangerForFragemnt implements AdapterView.OnItemClickListener, PlatformActionListener {

    /**
     * Reused on every click. Choosing a WeChat target sets its share type to webpage, and that
     * setting stays for any later share.
     */
    private Platform.ShareParams sp;

    /**
     * Indexed by the adapter position in onItemClick, so its order must match the menu rows.
     */
    private List<HHShareItemInfo> shareItemList;

    /**
     * Despite the name, this holds the fragment that receives share results and supplies the page
     * context.
     */
    private BaseShareFragement activity;

    private PopupWindow popupWindow;

    public ShareMangerForFragemnt() {

        super();
    }

    public ShareMangerForFragemnt(Platform.ShareParams sp, List<HHShareItemInfo> shareItemList, BaseShareFragement activity, PopupWindow popupWindow) {

        super();
        this.sp = sp;
        this.shareItemList = shareItemList;
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String forum_name = "";
        // The copy case leaves forum_name empty, so after the switch that empty value means
        // "copied, not shared".
        switch ( shareItemList.get(position).getShareType() ) {
            case SHARE_QQ:
                // Plain string literals stand in for the SDK's NAME constants and go unchanged to
                // ShareSDK.getPlatform.
                forum_name = "QQ";
                break;
            case SHARE_QQZONE:
                forum_name = "QZone";
                break;
            case SHARE_SINA:
                forum_name = "SinaWeibo";
                break;
            // Sets the name before the share type, the reverse of the Moments branch. The order
            // has no effect, because nothing is sent until pf.share.
            case SHARE_WECHAT:
                forum_name = "Wechat";
                sp.setShareType(Platform.SHARE_WEBPAGE);
                break;
            case SHARE_WECHATMOMENTS:
                sp.setShareType(Platform.SHARE_WEBPAGE);
                forum_name = "WechatMoments";
                break;
            case SHARE_COPY:
                // The clipboard service is fetched through the fragment's page context, so that
                // context must be available when the item is clicked.
                ClipboardManager cmb = (ClipboardManager) activity.getPageContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(sp.getExecuteUrl());
                break;
        }
        // An empty name shows the copied toast in the page context. Any other name looks up the
        // platform and shares sp with this object as listener.
        if (TextUtils.isEmpty(forum_name)) {
            HHTipUtils.getInstance().showToast(activity.getPageContext(), R.string.have_copy);
        } else {
            Platform pf = ShareSDK.getPlatform(forum_name);
            pf.setPlatformActionListener(this);
            pf.share(sp);
        }
        // The popup closes after both the copy and the share paths.
        popupWindow.dismiss();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

        activity.shareCommplete(platform, action, hashMap);
        Log.i("cyb", "share onComplete");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

        // Unlike the activity variant, this logs no throwable message. The throwable goes only to
        // the fragment.
        Log.i("cyb", "share onError");
        activity.shareFaild(platform, action, throwable);
    }

    @Override
    public void onCancel(Platform platform, int action) {

        Log.i("cyb", "share onCancel");
        activity.shareCancel(platform, action);
    }

}
