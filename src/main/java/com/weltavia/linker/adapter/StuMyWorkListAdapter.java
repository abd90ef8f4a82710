/*
 * Binds the student's own works. Each row shows one formatted line with the creation time and the
 * like and comment counts, plus a VoiceLayout given the audio URL and length. For users whose
 * stored is_chinese flag is "0", the plural words are swapped for singular ones when a count is
 * below 2. A row whose audio URL MediaPlayerUtils reports as playing starts the playing animation.
 * Otherwise the icon is grey. MyOnclickListener copies a row into a WjhAnswerModel with the
 * current user as author and opens WjhCommentActivity.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhCommentActivity;
import com.weltavia.linker.model.StuMyWorklistModel;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

public class StuMyWorkListAdapter extends HHBaseAdapter<StuMyWorklistModel> {

    public StuMyWorkListAdapter(Context context, List<StuMyWorklistModel> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_stu_my_work_list, null);
            vh.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_work_time_num);
            vh.voiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView, R.id.voice_wjh_ismw);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StuMyWorklistModel listModel = getList().get(position);
        String time = WjhDateUtils.formateTime(getContext(), listModel.getCreate_at());
        // The format resource must take three arguments in this order: formatted time, like count
        // and comment count.
        String msg = String.format(getContext().getString(R.string.work_time_praise_num), time, listModel.getStar_num(), listModel.getComment_num());

        // Non-Chinese users: use singular wording when a count is below 2
        if ("0".equals(UserInfoUtils.getUserInfo(getContext(), "is_chinese"))) {
            // The singular and plural words come from the same resources as the formatted string.
            // The swap works only if the formatted text contains the plural word literally.
            String like = getContext().getString(R.string.work_time_praise_like);
            String likes = getContext().getString(R.string.work_time_praise_likes);
            String review = getContext().getString(R.string.work_time_praise_review);
            String reviews = getContext().getString(R.string.work_time_praise_reviews);

            // Example: a star_num of "1" parses to 1, which is below 2, so "likes" becomes "like".
            // A star_num of "0", or an unparsable one that falls back to 0, also gets the
            // singular, and "5" keeps the plural. String.replace swaps every occurrence.
            if (WjhTypeChangeUtils.getInt(listModel.getStar_num(), 0) < 2) {
                msg = msg.replace(likes, like);
                Log.i("chh", "getView getStar_num likes== " + likes + "==like==" + like + "==msg==" + msg);
            }
            // The same rule applies to the comment count, independently of the like count.
            if (WjhTypeChangeUtils.getInt(listModel.getComment_num(), 0) < 2) {
                msg = msg.replace(reviews, review);
                Log.i("chh", "getView getComment_num reviews== " + reviews + "==review==" + review + "==msg==" + msg);
            }
        }

        vh.timeTextView.setText(msg);
        vh.voiceLayout.setVoiceTime(listModel.getAudio_time());
        vh.voiceLayout.setVoiceUrl(listModel.getAudio());
        // Both branches set the image, so a recycled row never keeps the previous row's animation.
        // The cast needs voice_play_from to be an AnimationDrawable.
        if (MediaPlayerUtils.getInstance(getContext()).urlIsPlaying(listModel.getAudio())) {
            vh.voiceLayout.getImageView().setImageResource(R.drawable.voice_play_from);
            AnimationDrawable ad = (AnimationDrawable) vh.voiceLayout.getImageView().getDrawable();
            // 播放语音动画
            ad.start();
        } else {
            // A row that is not playing gets the static grey icon, which also replaces any
            // animation left from recycling.
            vh.voiceLayout.getImageView().setImageResource(R.mipmap.voice_gray);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView timeTextView;
        VoiceLayout voiceLayout;
    }

    /**
     * Carries the position, and reads the list at tap time.
     */
    private class MyOnclickListener implements View.OnClickListener {
        private int posi;

        public MyOnclickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The list is read when the tap happens, so posi must still be a valid index into the
            // list.
            StuMyWorklistModel stuModel = getList().get(posi);
            WjhAnswerModel model = new WjhAnswerModel();
            WjhAnswerFromModel fromModel = new WjhAnswerFromModel();
            // Copies the row's fields into the model passed to the comment screen.
            model.setId(stuModel.getId());
            model.setAudio(stuModel.getAudio());
            model.setAudio_time(stuModel.getAudio_time());
            model.setComment_num(stuModel.getComment_num());
            model.setStar_num(stuModel.getStar_num());
            model.setCreate_at(stuModel.getCreate_at());
            model.setIs_teacher(stuModel.getIs_teacher());
            model.setTeacher_comment_num(stuModel.getTeacher_comment_num());
            model.setStudent_comment_num(stuModel.getStudent_comment_num());
            // The author is filled from the logged-in user's stored info, because this list shows
            // the user's own works.
            fromModel.setNickname(UserInfoUtils.getUserInfo(getContext(), "nickname"));
            fromModel.setAvatar(UserInfoUtils.getUserInfo(getContext(), "avatar"));
            fromModel.setUser_id(UserInfoUtils.getUserInfo(getContext(), "id"));
            model.setFrom(fromModel);
            Intent intent = new Intent(getContext(), WjhCommentActivity.class);
            // The id, teacher flag, full model and list position are all passed to the comment
            // screen as extras.
            intent.putExtra("id", stuModel.getId());
            intent.putExtra("isTeacher", stuModel.getIs_teacher());
            intent.putExtra("answerModel", model);
            intent.putExtra("posi", posi);
            getContext().startActivity(intent);
        }
    }
}
