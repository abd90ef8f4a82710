/*
 * Binds each student submission into a list row with the author's avatar, nickname, total comment
 * count, time, the student's voice clip, the reply voice clip and a record button for the
 * teacher's comment. The is_comm flag is set once in the constructor and applies to every row.
 * When it is true, the button shows the re-comment label and the reply area and its divider are
 * visible; when it is false, both are hidden. Row events are passed on with their position.
 * Tapping the comment count opens WjhCommentActivity, a long press on the reply area goes to the
 * AdapterViewClickListener, and a finished recording goes to the RecordButtonClickListener.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.fragment.TeacherStuCommListFragment;
import com.weltavia.linker.fragment.TeacherStuNoCommListFragment;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.imp.RecordButtonClickListener;
import com.weltavia.linker.model.FromModel;
import com.weltavia.linker.model.TeacherStuNoCommListModel;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.view.RecordButton;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

public class TeacherStuNoCommListAdapter extends HHBaseAdapter<TeacherStuNoCommListModel> {
    // is_comm-点评完否
    private boolean is_comm;
    /**
     * Receives each finished recording's file path, duration, row position and the RecordButton of
     * that row.
     */
    private RecordButtonClickListener listener;
    private TeacherStuNoCommListFragment noCommListFragment;
    private AdapterViewClickListener adapterViewClickListener;
    private TeacherStuCommListFragment commListFragment;

    /**
     * This form stores the long-press handler that MyOnLongClickListener calls.
     */
    public TeacherStuNoCommListAdapter(Context context, List<TeacherStuNoCommListModel> list, boolean is_comm,
                                       AdapterViewClickListener adapterViewClickListener, RecordButtonClickListener listener,
                                       TeacherStuCommListFragment commListFragment) {
        super(context, list);
        this.is_comm = is_comm;
        this.listener = listener;
        this.adapterViewClickListener = adapterViewClickListener;
        this.commListFragment = commListFragment;
    }

    /**
     * This form leaves adapterViewClickListener null. A long press can reach it only if is_comm
     * makes the reply layout visible.
     */
    public TeacherStuNoCommListAdapter(Context context, List<TeacherStuNoCommListModel> list, boolean is_comm,
                                       RecordButtonClickListener listener, TeacherStuNoCommListFragment noCommListFragment) {
        super(context, list);
        this.is_comm = is_comm;
        this.listener = listener;
        this.noCommListFragment = noCommListFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when Android has no recycled view to offer. The ViewHolder kept
        // in the tag saves repeating the view lookups on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_teacher_stu_work_comm_list, null);
            viewHolder.photoImageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            viewHolder.commNumTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_all_comm_num);
            viewHolder.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_comm_time);
            viewHolder.commButton = (RecordButton) HHViewHelper.getViewByID(convertView, R.id.rb_comm);
            viewHolder.fromVoiceLayout = (VoiceLayout)
                    HHViewHelper.getViewByID(convertView, R.id.voice_wjh_itswcl);
            viewHolder.lineTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_line);
            viewHolder.commLayout = (LinearLayout) HHViewHelper.getViewByID(convertView, R.id.ll_already_comm);
            viewHolder.toVoiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.voice_wjh_to_itswcl);
            // Button styling is done once per inflated view because a recycled view keeps it.
            viewHolder.commButton.noDrawable();
            viewHolder.commButton.setTextSize(14);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Because is_comm is fixed for the adapter, this gives the same label and visibility for
        // every row.
        if (is_comm) {
            viewHolder.commButton.setText(R.string.reset_comm);
            viewHolder.lineTextView.setVisibility(View.VISIBLE);
            viewHolder.commLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.commButton.setText(R.string.comm);
            viewHolder.lineTextView.setVisibility(View.GONE);
            viewHolder.commLayout.setVisibility(View.GONE);
        }
        TeacherStuNoCommListModel listModel = getList().get(position);
        FromModel fromModel = listModel.getFrom();
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                .loadImage(R.drawable.default_head, fromModel.getAvatar(), viewHolder.photoImageView, true);
        viewHolder.nameTextView.setText(fromModel.getNickname());
        viewHolder.commNumTextView.setText(String.format(getContext().getString(R.string.all_comm_num),
                listModel.getComment_num()));
        // Listeners are created again on every bind so that the position they hold matches the
        // item now shown in a recycled row.
        viewHolder.commNumTextView.setOnClickListener(new MyOnClickListener(position));
        // Long-pressing the teacher's reply (shown only in the commented list) offers to delete it.
        viewHolder.commLayout.setOnLongClickListener(new MyOnLongClickListener(position));
        viewHolder.timeTextView.setText(WjhDateUtils.formateTime(getContext(), listModel.getCreate_at()));
        // The button itself is passed so the record callback can act on this row's button.
        viewHolder.commButton.setOnFinishedRecordListener(
                new MyOnFinishRecordListener(position, viewHolder.commButton));
        // Both voice layouts are refilled on each bind from the same item as listModel. The
        // student clip gets mode 1 and the reply clip gets mode 2.
        CommonUtils.setVoiceInfo(getContext(), viewHolder.fromVoiceLayout, getList().get(position).getAudio(),
                getList().get(position).getAudio_time(), 1);
        CommonUtils.setVoiceInfo(getContext(), viewHolder.toVoiceLayout, getList().get(position).getReplay(),
                getList().get(position).getReplay_audio_time(), 2);
        return convertView;
    }

    /**
     * 单击
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Row position captured at bind time; it indexes getList() when the click arrives.
         */
        private int posi;

        public MyOnClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The row is copied field by field into a new WjhAnswerModel, because that is the type
            // sent to the comment screen as the "answerModel" extra. Passing it through putExtra
            // requires that model to be Serializable or Parcelable.
            TeacherStuNoCommListModel listModel = getList().get(posi);
            WjhAnswerModel model = new WjhAnswerModel();
            WjhAnswerFromModel fromModel = new WjhAnswerFromModel();
            model.setId(listModel.getId());
            model.setAudio(listModel.getAudio());
            model.setAudio_time(listModel.getAudio_time());
            model.setComment_num(listModel.getComment_num());
            model.setStudent_comment_num(listModel.getStudent_comment_num());
            model.setTeacher_comment_num(listModel.getTeacher_comment_num());
            model.setStar_num(listModel.getStar_num());
            model.setIs_star(listModel.getIs_star());
            model.setCreate_at(listModel.getCreate_at());
            // The from user is filled from the item's author.
            FromModel authorModel = listModel.getFrom();
            fromModel.setUser_id(authorModel.getUser_id());
            fromModel.setNickname(authorModel.getNickname());
            fromModel.setAvatar(authorModel.getAvatar());
            model.setFrom(fromModel);
            Intent intent = new Intent(getContext(), WjhCommentActivity.class);
            intent.putExtra("id", listModel.getId());
            // Sent as the string "1", not a boolean.
            intent.putExtra("isTeacher", "1");//-是否是老师
            intent.putExtra("posi", posi);
            intent.putExtra("answerModel", model);
            intent.putExtra("isFromComm", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * 长按
     */
    private class MyOnLongClickListener implements View.OnLongClickListener {
        private int posi;

        public MyOnLongClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed. Android therefore also delivers a
            // normal click when the finger lifts, and plays no haptic feedback.
            adapterViewClickListener.adapterViewClick(posi, v);
            return false;
        }
    }

    /**
     * 录音
     */
    private class MyOnFinishRecordListener implements RecordButton.OnFinishedRecordListener {
        int posi;
        View view;

        public MyOnFinishRecordListener(int posi, View view) {
            this.posi = posi;
            this.view = view;
        }

        @Override
        public void onFinishedRecord(String audioPath, int time) {
            // Passes the finished recording on unchanged, along with the row position and the
            // row's button.
            listener.onRecordButtonClick(audioPath, time, posi, view);
        }
    }

    private class ViewHolder {
        /*头像*/
        RoundedImageView photoImageView;
        /*昵称*/
        TextView nameTextView;
        /*总计点评数量*/
        TextView commNumTextView;
        /*评论时间*/
        TextView timeTextView;
        /**
         * Starts recording the teacher's comment; its label changes with is_comm.
         */
        RecordButton commButton;
        /**
         * Reply area, shown only when is_comm is true; long-pressing it triggers
         * adapterViewClickListener.
         */
        LinearLayout commLayout;
        /**
         * Divider that is shown or hidden together with commLayout.
         */
        TextView lineTextView;
        /**
         * Plays the student's submitted audio.
         */
        VoiceLayout fromVoiceLayout;
        /**
         * Plays the reply audio taken from getReplay().
         */
        VoiceLayout toVoiceLayout;
    }
}
