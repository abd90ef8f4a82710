/*
 * Base for group pages that load a group's member data in the background and offer a share popup
 * for the group. onPageLoad starts a thread that fetches members for the "userId" intent extra,
 * stores the parsed result in model and posts GET_GROUP_MEMBER. processHandlerMsg then marks
 * loading as successful and calls the subclass's showGridView, which reads the data through
 * getUsers and getcount. The top bar's share button builds platform items and share parameters
 * from the subclass's getGroupInfo. Coming back from the member page with RESULT_OK reloads the
 * members.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupMemberInfoModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.model.ShareType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GroupShareActivity extends BaseShareActivity {
	/**
	 * Request code for starting the member page; onActivityResult reloads the members only for
	 * this code combined with RESULT_OK.
	 */
	public static final int GO_TO_MEMBER=12;
	/**
	 * Written by the loader thread and read by getUsers and getcount; it stays null until the
	 * first load has assigned it.
	 */
	private GroupMemberInfoModel model;
	private final int GET_GROUP_MEMBER=100000;
	@Override
	public void initValues() {
		HHDefaultTopViewManager manager=(HHDefaultTopViewManager) getTopManager().getAvalibleManager();
		manager.getMoreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.share,0);
		int pad=HHDensityUtils.dip2px(getPageContext(), 5);
		manager.getMoreTextView().setPadding(pad, pad, pad, pad);
		manager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No popup is shown while the subclass has no group info to share.
				GroupListModel model=getGroupInfo();
				if (model!=null) {
					List<HHShareItemInfo> shareItemList = new ArrayList<HHShareItemInfo>();
					shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qq,R.string.share_qq,ShareType.SHARE_QQ));
					shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qzone,R.string.share_qzone,ShareType.SHARE_QQZONE));
					shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx,R.string.share_wx,ShareType.SHARE_WECHAT));
					shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline,R.string.share_wx_timeline,ShareType.SHARE_WECHATMOMENTS));
					shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang,R.string.share_sina,ShareType.SHARE_SINA));
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(model.getName());
					String url = "http://class.example/share/app?from=linker";
					sp.setUrl(url);
					sp.setTitleUrl(url);
					sp.setText(model.getDescription());
					// The bundled logo is used only when cover and avatar are both
					// empty.
					if (TextUtils.isEmpty(model.getCover())&&TextUtils.isEmpty(model.getAvatar())) {
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
						sp.setImageData(bitmap);
					}else {
						// The avatar wins over the cover: with an empty avatar and a set cover,
						// the cover URL is shared.
						sp.setImageUrl(TextUtils.isEmpty(model.getAvatar())?model.getCover():model.getAvatar());
					}
					
					showSharePopuWindows(shareItemList, sp);
				}
			}
		});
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
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_GROUP_MEMBER:
			changeLoadState(HHLoadState.SUCCESS);
			showGridView();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean initOnCreate() {
		
		return false;
	}

	@Override
	protected void onImageSelectFinish(ArrayList<String> photoList) {
		
	}

	@Override
	public void onPageLoad() {
		getGroupMember();
	}
	private void getGroupMember() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread; the model is handed over only through the
				// GET_GROUP_MEMBER message sent after this assignment, so showGridView sees the
				// new value.
				String result=GroupDataManager.getFiveGroupMember(getPageContext(), getIntent().getStringExtra("userId"));
				Log.i("cyb", "getGroupMember result=="+result);
				model=HHModelUtils.getModel("code", "result", GroupMemberInfoModel.class, result);
				sendHandlerMessage(GET_GROUP_MEMBER);
			}
		}).start();
	}

	protected abstract GroupListModel getGroupInfo();
	protected abstract void showGridView();
	protected List<GroupMemberModel> getUsers(){
		// Null until the members have loaded, so callers must check before iterating.
		return model==null?null:model.getUsers();
	}
	protected String getcount(){
		return model==null?null:model.getCount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==GO_TO_MEMBER&&resultCode==Activity.RESULT_OK)
			onPageLoad();
	}
}
