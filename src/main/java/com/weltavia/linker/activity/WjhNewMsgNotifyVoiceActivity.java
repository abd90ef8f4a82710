/*
 * Lists the device's notification sounds, with a follow-system entry first using the default
 * notification URI, and plays each one when tapped. A worker thread builds the list, marking the
 * stored choice with isChoose "1", then sends message 0 so processHandlerMsg can attach the
 * adapter. Tapping a row marks only that row as chosen. Save stores the chosen title and returns
 * it as the "soundsName" extra. One MediaPlayer is kept, replaced on each tap and released in
 * onStop.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhNewMsgNotifyVoiceAdapter;
import com.weltavia.linker.model.WjhNewMsgNotifyVoiceModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WjhNewMsgNotifyVoiceActivity extends HHBaseDataActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int SETTING_NEW_MSG_NOTIFY_VOICE = 0;
	
	/**
	 * Filled by the worker thread and read by the adapter once message 0 arrives.
	 */
	private List<WjhNewMsgNotifyVoiceModel> list = new ArrayList<WjhNewMsgNotifyVoiceModel>();
	
	private WjhNewMsgNotifyVoiceAdapter adapter;
	
	private ListView listView;
	
	private MediaPlayer mediaPlayer;
	
	@Override
	public void onPageLoad() {
		setPageTitle(R.string.new_msg_notify_voice);
		getSystemVoiceList();
	}

	@Override
	public boolean initOnCreate() {
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_new_msg_notify_voice, null);
		listView = HHViewHelper.getViewByID(view, R.id.lv_wjh_nmnv);
		return view;
	}

	@Override
	public void initValues() {
		// The save button is set up only when the top bar manager is the default kind.
		HHTopViewManagerImp avalibleManager = getTopManager().getAvalibleManager();
		if(avalibleManager instanceof HHDefaultTopViewManager){
			HHDefaultTopViewManager defaultTopViewManager = (HHDefaultTopViewManager) avalibleManager;
			defaultTopViewManager.getMoreTextView().setText(R.string.wjh_save);
			defaultTopViewManager.getMoreTextView().setOnClickListener(this);
			defaultTopViewManager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hh_tv_top_more:
			for(int i = 0; i < list.size(); i ++){
				// The first row marked "1" is saved and returned; with no row marked, the click
				// does nothing.
				if("1".equals(list.get(i).getIsChoose())){
					UserInfoUtils.saveUserInfo(getPageContext(), "choose_voice_name", list.get(i).getTitle());
					Intent intent = new Intent(getPageContext(), WjhNewMsgNotifyActivity.class);
					intent.putExtra("soundsName", list.get(i).getTitle());
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mediaPlayer != null){
			// Releasing here stops playback when the screen is no longer visible.
			mediaPlayer.release();;
			mediaPlayer = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewItem, int position,
			long id) {
		// Tapping the already chosen row skips the list update but still plays its sound again.
		if(!"1".equals(list.get(position).getIsChoose())){
			for(int i = 0; i < list.size(); i ++){
				if(i == position){
					list.get(i).setIsChoose("1");
				}else{
					list.get(i).setIsChoose("0");
				}
			}
			adapter.notifyDataSetChanged();
		}
		
		WjhNewMsgNotifyVoiceModel model = list.get(position);
		
		try {
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer(); 
			}else{
				// The old player is released before a new one is made, so only one sound plays at
				// a time.
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer(); 
			}
			mediaPlayer.setDataSource(getPageContext(), model.getSoundsUri());
			// prepare runs synchronously; an IOException is only printed and nothing plays.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getSystemVoiceList(){
		new Thread(){
			public void run() {
				RingtoneManager manager = new RingtoneManager(getPageContext());
				manager.setType(RingtoneManager.TYPE_NOTIFICATION);
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getPageContext(), RingtoneManager.TYPE_NOTIFICATION);
				String chooseVoiceName = UserInfoUtils.getUserInfo(getPageContext(), "choose_voice_name");
				// Follow-system is marked when the stored name is empty or equals its label;
				// otherwise a ringtone whose title equals the stored name gets "1". Example:
				// stored "Chime" marks follow-system "0" and the Chime ringtone "1".
				if(!getString(R.string.following_system).equals(chooseVoiceName) && !TextUtils.isEmpty(chooseVoiceName)){
					list.add(new WjhNewMsgNotifyVoiceModel(getString(R.string.following_system), uri, "0"));
				}else{
					list.add(new WjhNewMsgNotifyVoiceModel(getString(R.string.following_system), uri, "1"));
				}
				Cursor cursor = manager.getCursor();
				int count = cursor.getCount();
				for(int i=0;i<count;i++){
					if(manager.getRingtone(i).getTitle(getPageContext()).equals(chooseVoiceName)){
						list.add(new WjhNewMsgNotifyVoiceModel(manager.getRingtone(i).getTitle(getPageContext()), manager.getRingtoneUri(i), "1"));
					}else{
						list.add(new WjhNewMsgNotifyVoiceModel(manager.getRingtone(i).getTitle(getPageContext()), manager.getRingtoneUri(i), "0"));
					}
				}
				// Message 0 hands the finished list to processHandlerMsg.
				getHandler().sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			if(list.size() == 0){
				changeLoadState(HHLoadState.NODATA);
			}else{
				changeLoadState(HHLoadState.SUCCESS);
				// The adapter is created only here, once the list is built.
				adapter = new WjhNewMsgNotifyVoiceAdapter(getPageContext(), list);
				listView.setAdapter(adapter);
			}
			break;
		default:
			break;
		}
	}

}
