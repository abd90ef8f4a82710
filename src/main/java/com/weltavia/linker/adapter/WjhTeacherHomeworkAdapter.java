/*
 * Shows a teacher's homework entries with creation time, comment count and a voice clip. The voice
 * clip is rendered by CommonUtils.setVoiceInfo into a VoiceLayout. Rows are recycled through a
 * tagged ViewHolder.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhTeacherHomeworkActivity;
import com.weltavia.linker.model.TeacherStuWorkListModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

/**
 * 老师作业适配器
 */
public class WjhTeacherHomeworkAdapter extends HHBaseAdapter<TeacherStuWorkListModel> {
    /**
     * Holds the same object as the context, kept as the concrete activity type.
     */
    private WjhTeacherHomeworkActivity activity;
    public WjhTeacherHomeworkAdapter(Context context, List<TeacherStuWorkListModel> list) {
        super(context, list);
        // The context must be a WjhTeacherHomeworkActivity, and any other context fails this cast
        // with a ClassCastException at construction.
        activity= (WjhTeacherHomeworkActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when no view is recycled, and its three views are cached in
        // the holder tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_teacher_homework, null);
            viewHolder = new ViewHolder();
            viewHolder.creatTimeTextView=(TextView)HHViewHelper.getViewByID(convertView,R.id.tv_wjh_ith_creat_time);
            viewHolder.voiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.voice_wjh_ith);
            viewHolder.commentNumTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ith_comment_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeacherStuWorkListModel studentList = getList().get(position);
        viewHolder.creatTimeTextView.setText(WjhDateUtils.formateTime(getContext(),studentList.getCreate_at()));
        viewHolder.commentNumTextView.setText(studentList.getComment_num());
        // The audio source and its duration go to CommonUtils, which fills the row's VoiceLayout.
        // This runs on every bind, so a recycled layout is refreshed for the current item.
        CommonUtils.setVoiceInfo(getContext(), viewHolder.voiceLayout, studentList.getAudio(), studentList.getAudio_time(),1);
        return convertView;
    }

    private class ViewHolder {
        TextView creatTimeTextView;
        VoiceLayout voiceLayout;
        TextView commentNumTextView;

    }
}
