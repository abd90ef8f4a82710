/*
 * Binds answer comments. Each row shows the author's avatar, the nickname with a formatted time, a
 * star count and a voice clip, plus a delete button visible only to the author. Clicks on the
 * avatar, star count and delete button all go, with the row position, to
 * WjhCommentFragment.adapterViewClick, which decides the action from the clicked view. Playback
 * state is read from the shared MediaPlayerUtils instance on each bind, so a row that scrolls back
 * in shows its animation while its clip is playing.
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
import com.weltavia.linker.fragment.WjhCommentFragment;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

/**
 * @Description: Wjh评论评论列表适配器
 */
public class WjhCommentAdapter extends HHBaseAdapter<WjhAnswerModel> {
    /**
     * Receives every row click, so it must be non-null by the time a click happens.
     */
    private WjhCommentFragment fragment;

    public WjhCommentAdapter(Context context, List<WjhAnswerModel> list, WjhCommentFragment fragment) {
        super(context, list);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_wjh_ic);
            viewHolder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ic_name);
            viewHolder.agreeNumTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ic_agree);
            viewHolder.voiceLayout = HHViewHelper.getViewByID(convertView, R.id.voice_wjh_ia);
            viewHolder.delTextView = HHViewHelper.getViewByID(convertView, R.id.tv_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhAnswerModel wjhAnswerModel = getList().get(position);
        WjhAnswerFromModel wjhAnswerFromModel = wjhAnswerModel.getFrom();
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, wjhAnswerFromModel.getAvatar(), viewHolder.imageView);
        String timeString = WjhDateUtils.formateTime(getContext(), wjhAnswerModel.getCreate_at());
        // The format string takes the nickname first, then the time text from
        // WjhDateUtils.formateTime.
        viewHolder.nameTextView.setText(String.format(getContext().getString(R.string.formate_comment_name_time), wjhAnswerFromModel.getNickname(), timeString));
        viewHolder.agreeNumTextView.setText(wjhAnswerModel.getStar_num());
        // The stored user id must be non-null because equals is called on it; a match with the
        // comment's author shows the delete button.
        String userId = UserInfoUtils.getUserInfo(getContext(), "id");
        if (userId.equals(wjhAnswerModel.getFrom().getUser_id())) {
            viewHolder.delTextView.setVisibility(View.VISIBLE);
            viewHolder.delTextView.setOnClickListener(new MyOnClickListener(position));
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between own and others' comments.
            viewHolder.delTextView.setVisibility(View.INVISIBLE);
        }
        // Only the exact string "1" shows the checked star; null or any other value shows the
        // plain one.
        if ("1".equals(wjhAnswerModel.getIs_star())) {
            viewHolder.agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_checked, 0, 0, 0);
        } else {
            viewHolder.agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
        }
        // One listener class serves all three views; the fragment tells them apart by the View it
        // receives.
        viewHolder.agreeNumTextView.setOnClickListener(new MyOnClickListener(position));
        viewHolder.imageView.setOnClickListener(new MyOnClickListener(position));
        viewHolder.voiceLayout.setVoiceTime(wjhAnswerModel.getAudio_time());
        viewHolder.voiceLayout.setVoiceUrl(wjhAnswerModel.getAudio());
        // A recycled row may still show another row's icon, so the icon is reset either way:
        // animated when MediaPlayerUtils reports this URL as playing, grey otherwise.
        if (MediaPlayerUtils.getInstance(getContext()).urlIsPlaying(wjhAnswerModel.getAudio())) {
            viewHolder.voiceLayout.getImageView().setImageResource(R.drawable.voice_play_from);
            // The voice_play_from drawable must be an AnimationDrawable, or this cast throws.
            AnimationDrawable anim = (AnimationDrawable) viewHolder.voiceLayout.getImageView().getDrawable();
            anim.start();
        } else {
            viewHolder.voiceLayout.getImageView().setImageResource(R.mipmap.voice_gray);
        }
        return convertView;
    }
    /**
     * Captures the row position at bind time and forwards it with the clicked view.
     */
    private class MyOnClickListener implements View.OnClickListener {

        int posi;

        public MyOnClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View paramView) {
            fragment.adapterViewClick(posi, paramView);
        }

    }

    private class ViewHolder {
        RoundedImageView imageView;
        TextView nameTextView;
        TextView agreeNumTextView;
        VoiceLayout voiceLayout;
        TextView delTextView;
    }
}
