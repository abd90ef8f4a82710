/*
 * Shows chat history rows: the avatar, the nickname, and the message text with emoticon codes
 * turned into images. The time is formatted through DateUtils in Chinese or non-Chinese style. The
 * language choice is read once, when the adapter is created.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.easeui.utils.EaseSmileUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.ChatRecordModel;
import com.weltavia.linker.utils.DateUtils;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.Date;
import java.util.List;

public class ChatRecordAdapter extends HHBaseAdapter<ChatRecordModel> {

    private boolean is_chanese=true;
    public ChatRecordAdapter(Context context, List<ChatRecordModel> list) {
        super(context, list);
        // Any stored value except "0", including a missing one, selects the Chinese time format; a
        // change to the setting takes effect only for a new adapter.
        is_chanese=!"0".equals(UserInfoUtils.getUserInfo(getContext(),"is_chinese"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_chat_record, null);
            viewHolder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_chat_record);
            viewHolder.nickTextView = HHViewHelper.getViewByID(convertView, R.id.tv_chat_record_name);
            viewHolder.msgTextView = HHViewHelper.getViewByID(convertView, R.id.tv_chat_record_msg);
            viewHolder.timeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_chat_record_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatRecordModel model = getList().get(position);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, model.getAvatar(),
                viewHolder.imageView);
        // Emoticon codes in the message become image spans, so the text is set with
        // BufferType.SPANNABLE.
        Spannable span = EaseSmileUtils.getSmiledText(getContext(), model.getMessage());
        viewHolder.nickTextView.setText(model.getNickname());
        viewHolder.msgTextView.setText(span, TextView.BufferType.SPANNABLE);
        // getTime is passed to Date as milliseconds since the epoch.
        String time=DateUtils.getTimestampString(new Date(model.getTime()),is_chanese);
        viewHolder.timeTextView.setText(time);
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView nickTextView;
        TextView msgTextView;
        TextView timeTextView;

    }

}
