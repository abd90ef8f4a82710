/*
 * Settings screen for new-message alerts, with checkboxes for sound and vibration and a row that
 * opens WjhNewMsgNotifyVoiceActivity to choose the sound. Both switches are stored in user info as
 * "0" or "1" strings, and each click flips the stored value and then redraws its checkbox from
 * storage. The sound row is shown only while sound is on, and its label shows the stored sound
 * name or the follow-system text, updated from the picker's result.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.UserInfoUtils;

public class WjhNewMsgNotifyActivity extends HHBaseActivity implements View.OnClickListener {
	/**
	 * Request code shared by startActivityForResult and onActivityResult.
	 */
	private static final int SETTING_NEW_MSG_NOTIFY_VOICE = 0;
	
	private LinearLayout newMsgVoiceNotifyLayout;
	private TextView newMsgVoiceNotifyTextView;
	private CheckBox openVoiceCheckBox;
	private CheckBox openVibrateCheckBox;
	
	@Override
	public void processHandlerMsg(Message msg) {
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_new_msg_notify, null);
		newMsgVoiceNotifyLayout = HHViewHelper.getViewByID(view, R.id.ll_wjh_nmn_voice);
		newMsgVoiceNotifyTextView = HHViewHelper.getViewByID(view, R.id.tv_wjh_nmn_voice);
		openVoiceCheckBox = HHViewHelper.getViewByID(view, R.id.cb_wjh_nmn_open_voice);
		openVibrateCheckBox = HHViewHelper.getViewByID(view, R.id.cb_wjh_nmn_open_vibrate);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.new_msg_notify);
		
		setIsOpenVoice();
		setIsOpenVibrate();
		
		// An empty or unset sound name falls back to the follow-system label.
		if(TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(), "choose_voice_name"))){
			newMsgVoiceNotifyTextView.setText(getString(R.string.following_system));
		}else{
			newMsgVoiceNotifyTextView.setText(UserInfoUtils.getUserInfo(getPageContext(), "choose_voice_name"));
		}
		
	}

	@Override
	public void initListeners() {
		newMsgVoiceNotifyLayout.setOnClickListener(this);
		openVibrateCheckBox.setOnClickListener(this);
		openVoiceCheckBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_wjh_nmn_voice:
			intent = new Intent(getPageContext(), WjhNewMsgNotifyVoiceActivity.class);
			startActivityForResult(intent, SETTING_NEW_MSG_NOTIFY_VOICE);
			break;
		case R.id.cb_wjh_nmn_open_voice:
			// Only "0" becomes "1"; any other value, unset included, becomes "0", so an unset
			// switch reads as on and the first click turns it off.
			if("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "voice_is_open"))){
				UserInfoUtils.saveUserInfo(getPageContext(), "voice_is_open", "1");
			}else{
				UserInfoUtils.saveUserInfo(getPageContext(), "voice_is_open", "0");
			}
			// The checkbox is redrawn from the stored value rather than from its own toggled
			// state.
			setIsOpenVoice();
			break;
		case R.id.cb_wjh_nmn_open_vibrate:
			if("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "vibrate_is_open"))){
				UserInfoUtils.saveUserInfo(getPageContext(), "vibrate_is_open", "1");
			}else{
				UserInfoUtils.saveUserInfo(getPageContext(), "vibrate_is_open", "0");
			}
			setIsOpenVibrate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only "0" counts as off, and turning sound off also hides the sound-choice row.
	 */
	private void setIsOpenVoice(){
		if("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "voice_is_open"))){
			openVoiceCheckBox.setChecked(false);
			newMsgVoiceNotifyLayout.setVisibility(View.GONE);
		}else{
			openVoiceCheckBox.setChecked(true);
			newMsgVoiceNotifyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setIsOpenVibrate(){
		if("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "vibrate_is_open"))){
			openVibrateCheckBox.setChecked(false);
		}else{
			openVibrateCheckBox.setChecked(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the label unchanged; the picker also stores the name itself
		// before returning.
		if(resultCode == Activity.RESULT_OK &&
				requestCode == SETTING_NEW_MSG_NOTIFY_VOICE){
			newMsgVoiceNotifyTextView.setText(data.getStringExtra("soundsName"));
		}
	}

}
