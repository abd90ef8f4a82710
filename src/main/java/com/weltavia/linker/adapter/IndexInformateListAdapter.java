/*
 * Binds comment rows that pair the current user's own voice and avatar with a reply from another
 * user. Each row shows the replier's avatar, nickname and reply time, the user's audio in
 * fromVoiceLayout, and the user's stored avatar. When is_comm is true the reply voice shows and
 * the praise icon is hidden. An unread reply, flagged "0", gets a play hook: playing it marks the
 * item "1", refreshes the list and reports the read state to the server on a background thread.
 * When is_comm is false the reply voice is hidden and the praise icon shows instead.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.fragment.DoWhenPlay;
import com.weltavia.linker.model.IndexInformateCommentListModel;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

public class IndexInformateListAdapter extends HHBaseAdapter<IndexInformateCommentListModel> {

	/**
	 * Set once at construction and applied to every row, choosing between the reply voice and the
	 * praise icon.
	 */
	private boolean is_comm;
	
	public IndexInformateListAdapter(Context context,
			List<IndexInformateCommentListModel> list,boolean is_comm) {
		super(context, list);
		this.is_comm = is_comm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_index_infomate_list, null);
			viewHolder.replyPhotoImageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_reply_photo);
			viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
			viewHolder.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_comm_time);
			viewHolder.toVoiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.ll_to_voice);
			viewHolder.praiseImagerView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.iv_star);
			viewHolder.photoImageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_comm_photo);
			viewHolder.fromVoiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.ll_from_voice);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IndexInformateCommentListModel model = getList().get(position);
		// Carries this row's position for the play hook.
		OnsingleClickListener onsingleClickListener = new OnsingleClickListener(position);
		// The hook is cleared first because a recycled row may still carry one from another
		// position; only unread replies get a new one below.
		viewHolder.toVoiceLayout.setDoWhenPlay(null);
		CommonUtils.setVoiceInfo(getContext(), viewHolder.toVoiceLayout, model.getReplay(), model.getReplay_audio_time(), 1);
		if(is_comm){
			viewHolder.praiseImagerView.setVisibility(View.GONE);
			viewHolder.toVoiceLayout.setVisibility(View.VISIBLE);
			// The row's read flag is stored on the voice view as its tag.
			viewHolder.toVoiceLayout.setTag(model.getIs_read());
			Log.i("cyb", "getView:is_comm == "+model.getIs_read());
			// The constant is compared first, so a null read flag leaves the row without a hook
			// instead of throwing.
			if("0".equals(model.getIs_read())){
				viewHolder.toVoiceLayout.setImage(R.drawable.voice_green_left_3);
				viewHolder.toVoiceLayout.setDoWhenPlay(onsingleClickListener);
			}
		}else{
			viewHolder.praiseImagerView.setVisibility(View.VISIBLE);
			viewHolder.toVoiceLayout.setVisibility(View.GONE);
		}
		WjhAnswerFromModel fromModel = model.getReply_user_info();
		// The reply_user_info model is dereferenced without a check, so every item must have one.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, fromModel.getAvatar(), viewHolder.replyPhotoImageView,true);
		viewHolder.nameTextView.setText(fromModel.getNickname());
		viewHolder.timeTextView.setText(WjhDateUtils.formateTime(getContext(), model.getReplay_create_at()));
		CommonUtils.setVoiceInfo(getContext(), viewHolder.fromVoiceLayout, model.getAudio(), model.getAudio_time(), 2);
		// The user's own avatar comes from stored user info under "avatar" and is the same on
		// every row.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, UserInfoUtils.getUserInfo(getContext(), "avatar"), viewHolder.photoImageView,true);
		return convertView;
	}
	
	private class ViewHolder{
		RoundedImageView replyPhotoImageView;//老师头像
		TextView nameTextView;
		TextView timeTextView;
		VoiceLayout toVoiceLayout;//老师回复
		VoiceLayout fromVoiceLayout;//学生
		RoundedImageView photoImageView;//自己头像
		ImageView praiseImagerView;//点赞
	}

	private class OnsingleClickListener implements DoWhenPlay{
		
		private int posi;
		/**
		 * Counts report attempts for this listener only; each bind makes a new listener, so the
		 * count restarts when a row is rebound.
		 */
		private int count = 0;
		
		public OnsingleClickListener() {
		}
		
		public OnsingleClickListener(int posi) {
			this.posi = posi;
		}
		
		@Override
		public void doWhenPlay() {
			// The item is marked read locally before the network call, so the rebind from
			// notifyDataSetChanged draws it as read and without a hook.
			getList().get(posi).setIs_read("1");
			notifyDataSetChanged();
			setState();
		}
		
		// reports the read state, retrying a few times on failure
		private void setState(){
			// The counter reaches 1, 2, 3 and 4 over successive calls; after a fourth failed
			// attempt count is above 3 and retrying stops, so there are at most four requests.
			count++;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The request runs off the UI thread, and a response code of 100 counts as
					// success; each retry starts a fresh thread from inside the failing one.
					String str = WjhDataManager.editNoticeStete(getContext(), getList().get(posi).getId());
					if(100 == JsonParse.getResponceCode(str)){
						return;
					}
					if(count > 3){
						return;
					}
					setState();
					
				}
			}).start();
		}
		
	}
}
