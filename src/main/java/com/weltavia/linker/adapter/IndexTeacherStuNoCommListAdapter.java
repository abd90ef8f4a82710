/*
 * Binds rows of student submissions that a teacher answers with a recorded voice. Each row shows
 * the sender's avatar, nickname, time and submitted audio. The is_comm flag chooses between a
 * record button for a first comment and the existing reply with an edit record button. When either
 * RecordButton finishes recording, MyOnFinishRecordListener passes the audio path, its length, the
 * row position and the button to the RecordButtonClickListener given at construction. That caller
 * then decides what to do with the recording.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.imp.RecordButtonClickListener;
import com.weltavia.linker.model.FromModel;
import com.weltavia.linker.model.TeacherStuNoCommListModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.view.RecordButton;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

public class IndexTeacherStuNoCommListAdapter extends HHBaseAdapter<TeacherStuNoCommListModel> {

	/**
	 * Fixed at construction for all rows: true shows the already-commented layout, false shows the
	 * record button.
	 */
	private boolean is_comm;

	/**
	 * Receives every finished recording from both buttons; it is called without a null check, so
	 * it must be supplied.
	 */
	private RecordButtonClickListener listener;
	
	public IndexTeacherStuNoCommListAdapter(Context context,
			List<TeacherStuNoCommListModel> list,boolean is_comm,RecordButtonClickListener listener) {
		super(context, list);
		this.is_comm = is_comm;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_index_teacher_stu_work_comm_list, null);
			viewHolder.photoImageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
			viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
			viewHolder.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_comm_time);
			viewHolder.commButton = (RecordButton) HHViewHelper.getViewByID(convertView, R.id.rb_comm);
			viewHolder.editCommButton = (RecordButton) HHViewHelper.getViewByID(convertView, R.id.rb_comm_edit);
			viewHolder.fromVoiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.voice_wjh_itswcl);
			viewHolder.lineTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_line);
			viewHolder.commLayout = (LinearLayout) HHViewHelper.getViewByID(convertView, R.id.ll_already_comm);
			viewHolder.toVoiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.voice_wjh_to_itswcl);
			// This styling runs only when a row is inflated, because recycled rows keep it.
			viewHolder.commButton.setTextSize(14);
			viewHolder.editCommButton.noDrawable();
			viewHolder.editCommButton.settextColor(getContext().getResources().getColor(
					R.color.common_gray_text));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set every view they touch, so a recycled row never keeps the other state's
		// visibility.
		if(is_comm){
			viewHolder.commButton.setVisibility(View.GONE);
			viewHolder.lineTextView.setVisibility(View.VISIBLE);
			viewHolder.commLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.commButton.setVisibility(View.VISIBLE);
			viewHolder.commButton.setText(R.string.comm);
			viewHolder.lineTextView.setVisibility(View.GONE);
			viewHolder.commLayout.setVisibility(View.GONE);
		}
		
		// The edit label is set on every bind, whichever state the row is in.
		viewHolder.editCommButton.setText(R.string.edit);
		
		TeacherStuNoCommListModel listModel = getList().get(position);
		FromModel fromModel = listModel.getFrom();
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, fromModel.getAvatar(), viewHolder.photoImageView,true);
		viewHolder.nameTextView.setText(fromModel.getNickname());
		viewHolder.timeTextView.setText(WjhDateUtils.formateTime(getContext(), listModel.getCreate_at()));
		// Fresh listeners on each bind make a recycled button report the current position, not the
		// one it was inflated for.
		viewHolder.commButton.setOnFinishedRecordListener(new MyOnFinishRecordListener(position,viewHolder.commButton));
		viewHolder.editCommButton.setOnFinishedRecordListener(new MyOnFinishRecordListener(position,viewHolder.editCommButton));

		// The sender's submitted audio goes to fromVoiceLayout and the reply audio to
		// toVoiceLayout.
		CommonUtils.setVoiceInfo(getContext(), viewHolder.fromVoiceLayout, getList().get(position).getAudio(), getList().get(position).getAudio_time(), 1);
		CommonUtils.setVoiceInfo(getContext(), viewHolder.toVoiceLayout, getList().get(position).getReplay(), getList().get(position).getReplay_audio_time(), 2);
		return convertView;
	}
	
	private class ViewHolder{
		RoundedImageView photoImageView;
		TextView nameTextView;
		TextView timeTextView;
		RecordButton commButton;
		RecordButton editCommButton;
		VoiceLayout fromVoiceLayout;
		VoiceLayout toVoiceLayout;
		LinearLayout commLayout;
		TextView lineTextView;
	}

	private class MyOnFinishRecordListener  implements
	RecordButton.OnFinishedRecordListener{

		int posi;
		View view;
		
		public MyOnFinishRecordListener(int posi,View view){
			this.posi = posi;
			this.view = view;
		}
		
		@Override
		public void onFinishedRecord(String audioPath, int time) {
			// Passing the position and the button lets the caller tell which row was recorded and
			// whether it was a new comment or an edit.
			listener.onRecordButtonClick(audioPath, time, posi, view);
		}
	}
}
