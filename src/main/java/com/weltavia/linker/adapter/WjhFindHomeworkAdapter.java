package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AnswerPraiseDetailActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhFindHomeworkModel;
import com.weltavia.linker.model.WjhFromModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.List;

/**
 * Description:发现作业adapter
 */
public class WjhFindHomeworkAdapter extends HHBaseAdapter<WjhFindHomeworkModel> {

    public WjhFindHomeworkAdapter(Context context,
                                  List<WjhFindHomeworkModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.item_wjh_find_homework,
                    null);
            holder.avatarImageView = (RoundedImageView) HHViewHelper
                    .getViewByID(view, R.id.img_wjh_fh_avatar);
            holder.nickNameTextView = (TextView) HHViewHelper.getViewByID(view,
                    R.id.tv_wjh_fh_name);
            holder.voiceLayout = (VoiceLayout) HHViewHelper.getViewByID(view,
                    R.id.voice_wjh_fh);
            holder.commentNumTextView = (TextView) HHViewHelper.getViewByID(
                    view, R.id.tv_wjh_fh_comm_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        WjhFindHomeworkModel model = getList().get(position);
        // getFrom() must not be null, because its avatar and nickname are read directly.
        WjhFromModel fromModel = model.getFrom();
        HHImageUtils
                .getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                .loadImage(R.drawable.default_head, fromModel.getAvatar(),
                        holder.avatarImageView);
        holder.nickNameTextView.setText(fromModel.getNickname());

        // 动态设置几个评论
        String time = WjhDateUtils.formateTime(getContext(),
                model.getCreate_at());
        // The format takes the formatted time first and the comment count second.
        String answer = String.format(
                getContext().getString(R.string.formate_answer_num_time), time,
                model.getComment_num());
        // 判断语言，如果为英文的时候2个评论以上需要-s

        if ("0".equals(UserInfoUtils.getUserInfo(getContext(), "is_chinese"))) {
            if (WjhTypeChangeUtils.getInt(model.getComment_num(), 0) < 2)
                answer = answer.substring(0, answer.length() - 1);
        }

        holder.commentNumTextView.setText(answer);

        // 设置语音信息
        CommonUtils.setVoiceInfo(getContext(), holder.voiceLayout,
                model.getAudio(), model.getAudio_time(), 1);
        // A new listener is set on every bind, so a recycled row never opens the item it showed
        // before.
        OnSingleClickListener onSingleClickListener = new OnSingleClickListener(
                position);
        holder.avatarImageView.setOnClickListener(onSingleClickListener);

        return view;
    }

    private class ViewHolder {
        RoundedImageView avatarImageView;
        TextView nickNameTextView;
        VoiceLayout voiceLayout;
        TextView commentNumTextView;
    }

    private class OnSingleClickListener implements View.OnClickListener {
        private int posi;

        public OnSingleClickListener(int posi) {
            this.posi = posi;
        }

        public OnSingleClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getContext(),
                    AnswerPraiseDetailActivity.class);
            // Opens the detail page with the author's user id, read from the list when clicked.
            intent.putExtra("id", getList().get(posi).getFrom().getUser_id());
            getContext().startActivity(intent);
        }
    }
}
