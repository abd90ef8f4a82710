/*
 * Shows one row for each of a student's submissions. The row text combines the formatted creation
 * time with the comment count, and a voice player holds that submission's recording. The isChinese
 * flag is read once from stored user info in the constructor. For non-Chinese users it removes the
 * last character of the row text when the count is below 2. Each bind also asks MediaPlayerUtils
 * whether the row's audio URL is playing, and starts or resets the play animation to match.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.TeacherStuWorkListActivity;
import com.weltavia.linker.model.TeacherStuWorkListModel;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

public class TeacherStuWorkListAdapter extends HHBaseAdapter<TeacherStuWorkListModel> {

    private TeacherStuWorkListActivity activity;
    private boolean isChinese=true;

    public TeacherStuWorkListAdapter(Context context,
                                     List<TeacherStuWorkListModel> list, TeacherStuWorkListActivity activity) {
        super(context, list);
        this.activity = activity;
        // Any stored value other than "0" counts as Chinese, including a missing value. For
        // example, null gives "0".equals(null) false, so isChinese stays true.
        isChinese=!"0".equals(UserInfoUtils.getUserInfo(getContext(),"is_chinese"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_teacher_stu_work_list, null);
            viewHolder = new ViewHolder();
            viewHolder.workTimeNumTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_work_time_num);
            viewHolder.voiceLayout = (VoiceLayout)
                    HHViewHelper.getViewByID(convertView, R.id.voice_wjh_itswl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeacherStuWorkListModel model = getList().get(position);
        String time = WjhDateUtils.formateTime(getContext(), model.getCreate_at());
        String show="";
        // A null or empty count is shown as "0". For non-Chinese users the last character is
        // always removed here, the same as for any count below 2.
        if (TextUtils.isEmpty(model.getComment_num())) {
             show = String.format(getContext().getString(R.string.work_num),
                    time, "0");
            if (!isChinese){
                Log.i("chh", "getView:show 前=="+show);
                show=show.substring(0, show.length()-1);
                Log.i("chh", "getView:show 后=="+show);
            }
            viewHolder.workTimeNumTextView.setText(show);
        } else {
            show= String.format(getContext().getString(R.string.work_num),
                    time, model.getComment_num());
            // getInt falls back to 0, so a non-numeric count is trimmed as well. For example, "1"
            // loses its last character while "2" keeps the full string.
            if (!isChinese && WjhTypeChangeUtils.getInt(model.getComment_num(),0)<2){
                Log.i("chh", "getView:show 前=="+show);
                show=show.substring(0, show.length()-1);
                Log.i("chh", "getView:show 后=="+show);
            }
            viewHolder.workTimeNumTextView.setText(show);
        }
        viewHolder.voiceLayout.setVoiceTime(model.getAudio_time());
        viewHolder.voiceLayout.setVoiceUrl(model.getAudio());
        // Recycled rows may still show another item's icon, so the icon is set on every bind. A
        // playing URL gets the animated drawable, started here; anything else gets the static gray
        // icon.
        if (MediaPlayerUtils.getInstance(getContext()).urlIsPlaying(model.getAudio())) {
            viewHolder.voiceLayout.getImageView().setImageResource(R.drawable.voice_play_from);
            // This cast requires voice_play_from to be an animation drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable)
                    viewHolder.voiceLayout.getImageView().getDrawable();
            animationDrawable.start();
        } else {
            viewHolder.voiceLayout.getImageView().setImageResource(R.mipmap.voice_gray);
        }
        return convertView;
    }

    private class ViewHolder {
        /*作业第几次*/
        TextView workTimeNumTextView;
        VoiceLayout voiceLayout;
    }
}
