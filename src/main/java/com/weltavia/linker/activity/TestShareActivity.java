/*
 * Builds a test screen: a plain "share" TextView that, when tapped, opens a share popup. The popup
 * has four targets (QQ, WeChat, WeChat Moments and Sina), each with an icon, a label and a
 * `ShareType`. It passes them with a fixed `ShareParams` to `showSharePopuWindows` from
 * `BaseShareActivity`. The share-result callbacks, image selection and page-load hooks do nothing,
 * and `initOnCreate` marks the page as loaded at once.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.linker.R;
import com.weltavia.linker.model.ShareType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestShareActivity extends BaseShareActivity implements View.OnClickListener {

    private TextView shareTextView;

    @Override
    public View initView() {
        // The whole content view is this one TextView, created in code with no layout resource.
        shareTextView = new TextView(this);
        shareTextView.setText("share");
        return shareTextView;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        shareTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    public void shareCommplete(Platform platform, int action, HashMap<String, Object> res) {

    }

    @Override
    public void shareFaild(Platform platform, int action, Throwable t) {

    }

    @Override
    public void shareCancel(Platform platform, int action) {

    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {

    }

    @Override
    public void onPageLoad() {

    }

    @Override
    public boolean initOnCreate() {
        // No data is loaded, so the state is set to SUCCESS and `true` is returned.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each entry pairs an icon and a label with the `ShareType` that the base activity
        // receives for that target.
        List<HHShareItemInfo> shareItemList = new ArrayList<HHShareItemInfo>();
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qq, R.string.share_qq, ShareType.SHARE_QQ));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx, R.string.share_wx, ShareType.SHARE_WECHAT));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline, R.string.share_wx_timeline,
                ShareType.SHARE_WECHATMOMENTS));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang, R.string.share_sina,
                ShareType.SHARE_SINA));

        // Fixed title, title link, text, image URL and site fields are set on every click and
        // passed with the target list to the popup.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("测试分享的标题");
        sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
        sp.setText("测试分享的文本");
        sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");

        showSharePopuWindows(shareItemList, sp);
    }
}
