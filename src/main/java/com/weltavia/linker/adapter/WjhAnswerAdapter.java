/*
 * Shows the answers to a question, one row per WjhAnswerModel. Each row has the author's avatar, a
 * line combining name, time and comment count, a like control with its count, a delete control and
 * a voice player. The delete control is visible only when the logged-in user wrote the answer.
 * Taps on the avatar, like and delete all go to WjhAnswerFragment.adapterViewClick with the row
 * position and the tapped view. As in the other lists, non-Chinese users get the formatted line
 * trimmed by one character when the count is below 2.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.fragment.WjhAnswerFragment;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

/**
 * 问老师---查看作业
 */

public class WjhAnswerAdapter extends HHBaseAdapter<WjhAnswerModel> {

    /**
     * Receives every tap on avatar, like and delete from the rows.
     */
    private WjhAnswerFragment fragment;
    private boolean isChinese=true;

    public WjhAnswerAdapter(Context context, List<WjhAnswerModel> list, WjhAnswerFragment fragment) {
        super(context, list);
        this.fragment = fragment;
        // Any stored value other than "0", including a missing one, counts as Chinese.
        isChinese=!"0".equals(UserInfoUtils.getUserInfo(context,"is_chinese"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_answer, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundedImageView) HHViewHelper.getViewByID(convertView,
                    R.id.img_wjh_ia);
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_wjh_ia_name);
            viewHolder.agreeTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_wjh_ia_agree);
            viewHolder.voiceLayout = (VoiceLayout) HHViewHelper.getViewByID(convertView,
                    R.id.voice_wjh_ia);
            viewHolder.delTextView = (TextView) HHViewHelper.getViewByID(convertView,
                    R.id.tv_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhAnswerModel model = getList().get(position);
        String time = WjhDateUtils.formateTime(getContext(), model.getCreate_at());
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).
                loadImage(R.drawable.default_head, model.getFrom().getAvatar(), viewHolder.imageView);
       // The template is filled with nickname, formatted time and the raw count. For a non-Chinese
       // user, "1" or a non-numeric count (read as 0) drops the last character, while "3" keeps
       // it.
       String show=String.format(getContext().getString(R.string.formate_answer_name_time_num),
                model.getFrom().getNickname(), time, model.getComment_num());
        if (!isChinese && WjhTypeChangeUtils.getInt(model.getComment_num(),0)<2){
            show=show.substring(0, show.length()-1);
        }
        viewHolder.nameTextView.setText(show);
        // Only "1" shows the filled like icon; any other value, including null, shows the plain
        // one.
        if ("1".equals(model.getIs_star())) {
            viewHolder.agreeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_checked,
                    0, 0, 0);
        } else {
            viewHolder.agreeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise,
                    0, 0, 0);
        }
        viewHolder.agreeTextView.setText(model.getStar_num());
        // Each clickable view gets its own listener, all holding this row's position. They are
        // rebuilt on every bind so that recycled rows report the item they now show.
        viewHolder.agreeTextView.setOnClickListener(new MyOnClickListener(position));
        viewHolder.imageView.setOnClickListener(new MyOnClickListener(position));
        String userId = UserInfoUtils.getUserInfo(getContext(), "id");
        // Delete is offered only when the stored login id equals the author's user_id. Otherwise
        // the view is hidden, so a listener left over from a recycled row cannot be tapped.
        if (userId.equals(model.getFrom().getUser_id())) {
            viewHolder.delTextView.setVisibility(View.VISIBLE);
            viewHolder.delTextView.setOnClickListener(new MyOnClickListener(position));
        } else {
            viewHolder.delTextView.setVisibility(View.GONE);
        }
        viewHolder.voiceLayout.setVoiceTime(model.getAudio_time());
        viewHolder.voiceLayout.setVoiceUrl(model.getAudio());
        // The icon is reset on every bind. A clip that is playing gets the running animation; any
        // other clip gets the gray static image.
        if (MediaPlayerUtils.getInstance(getContext()).urlIsPlaying(model.getAudio())) {
            viewHolder.voiceLayout.getImageView().setImageResource(R.drawable.voice_play_from);
            AnimationDrawable animationDrawable = (AnimationDrawable)
                    viewHolder.voiceLayout.getImageView().getDrawable();
            animationDrawable.start();
        } else {
            viewHolder.voiceLayout.getImageView().setImageResource(R.mipmap.voice_gray);
        }
        return convertView;
    }

    private class ViewHolder {
        /*头像*/
        RoundedImageView imageView;
        /*昵称*/
        TextView nameTextView;
        /*赞*/
        TextView agreeTextView;
        /*删除*/
        TextView delTextView;
        /*作业语音*/
        VoiceLayout voiceLayout;
    }

    /**
     * 点击头像、点赞、删除
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Position captured at bind time and passed unchanged to the fragment.
         */
        int posi;

        public MyOnClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The fragment is given the tapped view so it can tell whether the avatar, like or
            // delete control was pressed.
            fragment.adapterViewClick(posi, v);
        }
    }
}
