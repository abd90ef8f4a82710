/*
 * Shows another user's profile and the actions available on it: chat, voice or video call, add
 * friend and share. Loading starts in onPageLoad, where getUserInfo fetches the profile on a
 * worker thread, stores it in userInfoModel and posts GET_USER_INFO with the response code.
 * processHandlerMsg then fills the views through setValueByModel. The click handlers, the share
 * buttons and the "Friend" broadcast dialog all read userInfoModel, so they rely on that load
 * having succeeded first. The "isFromLearn" intent extra picks which top-bar buttons and call
 * buttons appear.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ShareType;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.service.VideoCallService;
import com.weltavia.linker.service.VoiceCallSerVice;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AnswerPraiseDetailActivity extends BaseShareActivity implements OnClickListener {

	private CircleImageView photoImageView;

	private TextView nameTextView, sexAgeTextView, countryTextView, birthdayTextView, signatureTextView;

	private TextView sendTextView, voiceChatTextView, vedioChatTextView, addTextView;

	/**
	 * Written on the worker thread in getUserInfo and read later on the handler side; it stays
	 * null until the first response has been parsed.
	 */
	private UserInfoModel userInfoModel;

	private static final int GET_USER_INFO = 1;
	/**
	 * Request code for every chat launch; a RESULT_OK coming back with it closes this page in
	 * onActivityResult.
	 */
	private final int START_TO_CHAT = 10;

	/**
	 * Registered in initOnCreate for the "Friend" action and unregistered in onDestroy, so it only
	 * gets broadcasts while this activity exists.
	 */
	private LocalReceiver localReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;

	@Override
	public void onPageLoad() {
		getUserInfo();
	}

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.detail_info);
		localBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
		intentFilter = new IntentFilter();
		intentFilter.addAction("Friend");
		localReceiver = new LocalReceiver();
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_answer_praise_detail, null);

		photoImageView = (CircleImageView) HHViewHelper.getViewByID(view, R.id.iv_photo);
		nameTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_nick_name);
		sexAgeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_sex_age);
		countryTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_country);
		birthdayTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_birthday);
		signatureTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_signature);

		sendTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_send_msg);
		vedioChatTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_vedio_chat);
		voiceChatTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_voice_msg);
		addTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_add_friend);

		return view;
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {
		sendTextView.setOnClickListener(this);
		vedioChatTextView.setOnClickListener(this);
		voiceChatTextView.setOnClickListener(this);
		addTextView.setOnClickListener(this);
	}

	/**
	 * Network access runs off the UI thread; only the response code crosses back, in msg.arg1, and
	 * the parsed model is handed over through the userInfoModel field.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				String result = UserDataManager.getUserInfo(getPageContext(), id);
				int code = JsonParse.getResponceCode(result);
				// The model is parsed whatever the code is, so on a failure response it may hold
				// partial data or none.
				userInfoModel = HHModelUtils.getModel("code", "result", UserInfoModel.class, result);
				HHLog.i("dev", "result ==" + result);
				// Only a successful response caches the user as a chat contact, so the chat
				// screens can show this user's avatar and nickname.
				if (code == 100) {
					EaseUser easeUser = new EaseUser(userInfoModel.getId());
					easeUser.setAvatar(userInfoModel.getAvatar());
					easeUser.setNick(userInfoModel.getNickname());
					DemoHelper.getInstance().saveContact(easeUser);

				}

				Message msg = getHandler().obtainMessage();
				msg.what = GET_USER_INFO;
				msg.arg1 = code;
				getHandler().sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Offers five share targets; the title and image come from the logged-in user's stored info,
	 * not from the profile being viewed.
	 */
	private void share() {
		List<HHShareItemInfo> items = new ArrayList<HHShareItemInfo>();
		items.add(new HHShareItemInfo(R.drawable.hh_share_qq, R.string.share_qq, ShareType.SHARE_QQ));

		items.add(new HHShareItemInfo(R.drawable.hh_share_qzone, R.string.share_qzone, ShareType.SHARE_QQZONE));

		items.add(new HHShareItemInfo(R.drawable.hh_share_wx, R.string.share_wx, ShareType.SHARE_WECHAT));

		items.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline, R.string.share_wx_timeline,
				ShareType.SHARE_WECHATMOMENTS));

		items.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang, R.string.share_sina, ShareType.SHARE_SINA));

		Platform.ShareParams sp = new Platform.ShareParams();

		String name = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
		sp.setTitle(name);
		UserInfoUtils.getUserInfo(getPageContext(), "id");
		String url = "http://class.demo.example/share/app?from=linker";
		sp.setUrl(url);
		sp.setTitleUrl(url);
		sp.setText(getString(R.string.share_user_info));
		String logo = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
		// With no stored avatar URL, the bundled share_logo bitmap is sent as image data instead
		// of an image URL.
		if (TextUtils.isEmpty(logo)) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			sp.setImageData(bmp);
		} else {
			sp.setImageUrl(logo);
		}
		showSharePopuWindows(items, sp);

	}

	/**
	 * Runs only after a code-100 response, so userInfoModel and its profile are expected to be
	 * filled in here.
	 */
	private void setValueByModel() {

		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head,
				userInfoModel.getAvatar(), photoImageView, true);
		nameTextView.setText(userInfoModel.getNickname());
		String sex;
		// Gender "1" picks the male label and blue background; any other value, including null,
		// picks the female label and pink background.
		if ("1".equals(userInfoModel.getProfile().getGender())) {
			sex = getString(R.string.man);
			sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_blue_solid);
		} else {
			sex = getString(R.string.women);
			sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_pink_solid);
		}
		int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		int birthdayYear = WjhTypeChangeUtils.getInt(userInfoModel.getProfile().getBirthday_year(), 0);
		// Age is the current calendar year minus the birth year, so the month and day are not
		// taken into account.
		int age = CurrentYear - birthdayYear;
		sexAgeTextView.setText(String.format(getString(R.string.sex_age_format), sex, age + ""));
		countryTextView.setText(userInfoModel.getProfile().getCountry());

		String year = userInfoModel.getProfile().getBirthday_year();
		String month = userInfoModel.getProfile().getBirthday_month();
		String day = userInfoModel.getProfile().getBirthday_day();

		// Pads single-digit values to two digits, so month "3" becomes "03" while "11" is kept as
		// given; the year is never padded.
		if (WjhTypeChangeUtils.getInt(month, 0) < 10) {
			month = "0" + WjhTypeChangeUtils.getInt(month, 0);
		}
		if (WjhTypeChangeUtils.getInt(day, 0) < 10) {
			day = "0" + WjhTypeChangeUtils.getInt(day, 0);
		}
		String birthday = String.format(getPageContext().getString(R.string.formate_birthday), year, month, day);
		birthdayTextView.setText(birthday);
		// The signature is rendered as HTML, so tags in it are applied as formatting instead of
		// being shown as text.
		signatureTextView.setText(Html.fromHtml(userInfoModel.getProfile().getSignature()));


		// From the learn flow, the top "more" button becomes a chat button handled by onClick, and
		// a separate share button is inserted at index 0, ahead of it.
		if (getIntent().getBooleanExtra("isFromLearn", false)) {
			HHDefaultTopViewManager topViewManager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
			TextView textView = topViewManager.getMoreTextView();
			int padding = HHDensityUtils.dip2px(getPageContext(), 8);
			topViewManager.getMoreTextView().setPadding(padding, padding, padding, padding);
			textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.teacher_details_chat,
					0, 0, 0);
			topViewManager.getMoreTextView().setOnClickListener(this);

			TextView shareTextView = new TextView(getPageContext());
			shareTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share_user,
					0, 0, 0);
			shareTextView.setPadding(padding, padding, padding, padding);

			topViewManager.getMoreLayout().setGravity(Gravity.CENTER_VERTICAL);

			topViewManager.getMoreLayout().addView(shareTextView, 0);
			shareTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});

			// Calls are shown only to friends (friend_type "1" or "2") whose profile status is
			// below 3, and only when the viewer is not a teacher. For non-friends the call buttons
			// keep their layout visibility.
			if (("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type()))) {
				int status = WjhTypeChangeUtils.getInt(userInfoModel.getProfile().getStatus(), 0);
				if (status < 3 && !"1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))) {
					voiceChatTextView.setVisibility(View.VISIBLE);
					vedioChatTextView.setVisibility(View.VISIBLE);
				} else {
					voiceChatTextView.setVisibility(View.GONE);
					vedioChatTextView.setVisibility(View.GONE);
				}
			}

			// Friend types "1" and "2" mean the users are already linked, so the add button is
			// hidden.
			if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
				addTextView.setVisibility(View.GONE);
			} else {
				addTextView.setVisibility(View.VISIBLE);
			}
		} else {
			voiceChatTextView.setVisibility(View.GONE);
			vedioChatTextView.setVisibility(View.GONE);

			HHDefaultTopViewManager topViewManager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
			topViewManager.getMoreTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share_user,
					0, 0, 0);
			int padding = HHDensityUtils.dip2px(getPageContext(), 8);
			topViewManager.getMoreTextView().setPadding(padding, padding, padding, padding);
			topViewManager.getMoreTextView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share();
				}
			});
			if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
				addTextView.setVisibility(View.GONE);
			} else {
				addTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_USER_INFO:
			// Codes -1 and 101 show the failed state and 100 fills the page; any other code leaves
			// the load state unchanged.
			switch (msg.arg1) {
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				setValueByModel();
				break;
			case 101:
				changeLoadState(HHLoadState.FAILED);
				break;
			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onImageSelectFinish(ArrayList<String> imgList) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chat screen that finishes with RESULT_OK also closes this page, so the user goes back
		// past the profile.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_TO_CHAT:
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Every click is redirected to the login tip while the viewer is logged out, so none of
		// the handlers below run without a session.
		if (!UserInfoUtils.isLogin(getPageContext())) {
			Intent intent = new Intent(getPageContext(), LoginTipActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.tv_send_msg:
				String id = getIntent().getStringExtra("id");
				String id2 = UserInfoUtils.getUserInfo(getPageContext(), "id");
				// Compares the requested profile id with the logged-in user's id to block a chat
				// with oneself; the check relies on the "id" extra being present.
				if(id.equals(id2)){
					HHTipUtils.getInstance().showToast(getPageContext(), R.string.Cant_chat_with_yourself);
					return;
				}
				// Saves the contact again before opening chat, so the chat list has the current
				// avatar and nickname.
				EaseUser easeUser = new EaseUser(userInfoModel.getId());
				easeUser.setAvatar(userInfoModel.getAvatar());
				easeUser.setNick(userInfoModel.getNickname());
				DemoHelper.getInstance().saveContact(easeUser);
				Intent intent = new Intent(getPageContext(), ChatActivity.class);
				intent.putExtra("userId", userInfoModel.getId());
				intent.putExtra("avatar", userInfoModel.getAvatar());
				intent.putExtra("nickname", userInfoModel.getNickname());
				intent.putExtra("friend_type", userInfoModel.getFriend_type());
				startActivityForResult(intent, START_TO_CHAT);
				break;
			case R.id.tv_voice_msg:
				// Sends this user's info as a transmitted message before starting the call
				// service, for the receiving side's use.
				SendTransmittedMessage.sendMessage(userInfoModel.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
				Intent voiceCallIntent = new Intent(getPageContext(), VoiceCallSerVice.class);
				voiceCallIntent.putExtra("username", userInfoModel.getId());
				voiceCallIntent.putExtra("isComingCall", false);
				startService(voiceCallIntent);
				break;
			case R.id.tv_vedio_chat:
				SendTransmittedMessage.sendMessage(userInfoModel.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
				Intent videoCallIntent = new Intent(getPageContext(), VideoCallService.class);
				videoCallIntent.putExtra("username", userInfoModel.getId());
				videoCallIntent.putExtra("isComingCall", false);
				startService(videoCallIntent);
				break;
			case R.id.tv_add_friend:
				Intent intent4 = new Intent(getPageContext(), AddFriendActivity.class);
				intent4.putExtra("friend_id", userInfoModel.getId());
				intent4.putExtra("reverse_friend_type", userInfoModel.getReverse_friend_type());
				startActivity(intent4);
				break;
			// The top-bar more button reaches this handler only in the learn flow, and the extra
			// check keeps it a no-op otherwise.
			case R.id.hh_tv_top_more:
				if (getIntent().getBooleanExtra("isFromLearn", false)) {
					Intent intent5 = new Intent(getPageContext(), ChatActivity.class);
					intent5.putExtra("userId", userInfoModel.getId());
					intent5.putExtra("avatar", userInfoModel.getAvatar());
					intent5.putExtra("nickname", userInfoModel.getNickname());
					intent5.putExtra("friend_type", userInfoModel.getFriend_type());
					startActivityForResult(intent5, START_TO_CHAT);
				}
				break;
			}
		}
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

	/**
	 * Turns a "Friend" broadcast into a dialog showing its "msg" extra; confirming it opens a chat
	 * with the viewed user.
	 */
	private class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showDialog(intent.getStringExtra("msg"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(localReceiver);
	}

	private void showDialog(String msg) {
		DialogUtils.showOptionDialog(getPageContext(), msg, getString(R.string.tip), getString(R.string.sure),
				new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();

						Intent intent5 = new Intent(getPageContext(), ChatActivity.class);
						intent5.putExtra("userId", userInfoModel.getId());
						intent5.putExtra("avatar", userInfoModel.getAvatar());
						intent5.putExtra("nickname", userInfoModel.getNickname());
						intent5.putExtra("friend_type", userInfoModel.getFriend_type());
						// Uses START_TO_CHAT like the other chat launches, so a RESULT_OK from
						// this chat also finishes the profile page.
						startActivityForResult(intent5, START_TO_CHAT);
					}
				}, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
	}
}
